package samples.flexcab;

/*
A point of a cab's journey or of a fare.
*/
public class Point
{
	private double x;
	private double y;

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public String toString()
	{
		// Example: Point(1, 2) prints "(1.0, 2.0)".
		return "(" + x + ", " + y + ")";
	}
}
