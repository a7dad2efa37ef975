package samples.flexcab;

import flex.data.assemblers.AbstractAssembler;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Stores fares. CabAssembler closes a fare through update when its cab's session ends.
 */
public class FareAssembler extends AbstractAssembler
{
	/**
	 * Stores the fare under its id. A field that the fare leaves null keeps its stored value, so a
	 * fare that carries only its id and a new drop off time changes just that time.
	 */
	public static void update(Fare fare)
	{
		Point pickup = fare.getPickupPoint();
		Point dropoff = fare.getDropoffPoint();
		// This order must match both the UPDATE placeholders and the INSERT column list; fare_id
		// comes last in both.
		Object[] values = {
			fare.getCustomer() == null ? null : fare.getCustomer().getPhone(),
			fare.getCab() == null ? null : fare.getCab().getName(),
			time(fare.getCallTime()),
			pickup == null ? null : pickup.getX(),
			pickup == null ? null : pickup.getY(),
			time(fare.getPickupTime()),
			dropoff == null ? null : dropoff.getX(),
			dropoff == null ? null : dropoff.getY(),
			time(fare.getDropoffTime()),
			fare.getFareId()};
		// COALESCE keeps the stored value wherever the fare gives null.
		if (ConnectionHelper.execute("flexcab", "UPDATE fare SET customer_phone = COALESCE(?, customer_phone),"
			+ " cab_name = COALESCE(?, cab_name), call_time = COALESCE(?, call_time),"
			+ " pickup_x = COALESCE(?, pickup_x), pickup_y = COALESCE(?, pickup_y),"
			+ " pickup_time = COALESCE(?, pickup_time), dropoff_x = COALESCE(?, dropoff_x),"
			+ " dropoff_y = COALESCE(?, dropoff_y), dropoff_time = COALESCE(?, dropoff_time)"
			+ " WHERE fare_id = ?", values) == 0)
		{
			// No row had this fare_id, so the same values become a new row, and its null fields
			// stay null.
			ConnectionHelper.execute("flexcab", "INSERT INTO fare (customer_phone, cab_name, call_time,"
				+ " pickup_x, pickup_y, pickup_time, dropoff_x, dropoff_y, dropoff_time, fare_id)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
		}
	}

	private static Timestamp time(Date date)
	{
		// Keeps the millisecond time; a null date stays null.
		return date == null ? null : new Timestamp(date.getTime());
	}
}
