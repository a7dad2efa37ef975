package samples.flexcab;

/* 
This class represents a single cab/driver. It has a reference to the current
fare, and the last reported point in its journey. 

*/
public class Cab
{
	private String name;
	private Fare currentFare;
	private Point currentPoint;

	public Cab()
	{
	}

	public Cab(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Fare getCurrentFare()
	{
		return currentFare;
	}

	public void setCurrentFare(Fare currentFare)
	{
		this.currentFare = currentFare;
	}

	public Point getCurrentPoint()
	{
		return currentPoint;
	}

	public void setCurrentPoint(Point point)
	{
		this.currentPoint = point;
	}

	/**
	 * Cabs are equal by name alone, and hashCode matches, so a cab must have a name before it is
	 * compared or hashed. A null name throws.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof Cab)
		{
			return name.equals(((Cab)o).name);
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		return name.hashCode();
	}
	
}
