/*
 * Holds one fare's data: its customer and cab, call, pickup and drop-off times, and pickup and
 * drop-off points, with plain getters and setters that perform no checks.
 */
package samples.flexcab;

import java.util.Date;

public class Fare
{
	public Fare()
	{}

	/**
	 * Builds a fare carrying only its id, as CabAssembler.fillCab does when it reads a cab's
	 * current_fare_id; all other fields stay null.
	 */
	public Fare(int id)
	{
		fareId = id;
	}

	private int fareId;
	private Customer customer;
	private Cab cab;
	private Date callTime;
	private Point pickupPoint; 
	private Date pickupTime;
	private Point dropoffPoint;
	private Date dropoffTime;


	public int getFareId()
	{
		return fareId;
	}

	public void setFareId(int id)
	{
		fareId = id;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public Cab getCab()
	{
		return cab;
	}

	public void setCab(Cab cab)
	{
		this.cab = cab;
	}

	public Date getCallTime()
	{
		return callTime;
	}

	public void setCallTime(Date callTime)
	{
		this.callTime = callTime;
	}

	public Point getPickupPoint()
	{
		return pickupPoint;
	}

	public void setPickupPoint(Point point)
	{
		this.pickupPoint = point;
	}

	public Date getPickupTime()
	{
		return pickupTime;
	}

	public void setPickupTime(Date pickupTime)
	{
		this.pickupTime = pickupTime;
	}

	public Point getDropoffPoint()
	{
		return dropoffPoint;
	}

	public void setDropoffPoint(Point dropoffPoint)
	{
		this.dropoffPoint = dropoffPoint;
	}

	public Date getDropoffTime()
	{
		return dropoffTime;
	}

	public void setDropoffTime(Date dropoffTime)
	{
		this.dropoffTime = dropoffTime;
	}

	/**
	 * Joins the fields with four-space separators. The pickup point is labeled callPoint and the
	 * drop-off point dropoffZone; a missing point prints as empty text, while a null date or
	 * customer prints as null.
	 */
	public String toString()
	{
		String TAB = "    ";
		
		return "Fare ( "
			+ "id = " + this.fareId + TAB
			+ "customer = " + this.customer + TAB
			+ "callTime = " + this.callTime + TAB
			+ "callPoint = " + ( pickupPoint != null ? this.pickupPoint.toString() : "") + TAB
			+ "pickupTime = " + this.pickupTime + TAB
			+ "dropoffZone = " + ( dropoffPoint != null ? this.dropoffPoint.toString() : "" ) + TAB
			+ "dropoffTime = " + this.dropoffTime + " )";
	}
}
