/*
 * Serves customer records, identified by phone number, to the Flex data service from the customer
 * table. getItem and createItem go through getCustomer, which keeps found customers in the current
 * transaction's attribute map so repeated lookups in one transaction share one object and skip the
 * query. fill returns every customer when called with no arguments.
 */
package samples.flexcab;

import flex.data.DataServiceTransaction;
import flex.data.assemblers.AbstractAssembler;
import flex.messaging.MessageException;
import flex.messaging.io.ArrayList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CustomerAssembler extends AbstractAssembler
{
	public Object getItem(Map uid)
	{
		String phone = (String) uid.get("phone");
		return getCustomer(phone);
	}

    public Collection fill(List fillParameters)
    {
        // Only an empty argument list is handled here: fill([]) lists every phone, while any
        // argument goes to the superclass.
        if (fillParameters.size() == 0)
        {
            Connection c = null;
            // This ArrayList is the flex.messaging.io class imported above, not the java.util one.
            ArrayList list = new ArrayList();
            try
            {
                c = ConnectionHelper.getConnection();
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT phone FROM customer");
                while (rs.next())
                {
                    Customer customer = new Customer();
                    customer.setPhone(rs.getString("phone"));
                    list.add(customer);
                }
                return list;
            }
            catch (SQLException e)
            {
                throw new MessageException("SQL Error in fill", e);
            }
            finally
            {
                ConnectionHelper.closeConnection(c);
            }
        }
        else
        {
            return super.fill(fillParameters);
        }
    }

	public void createItem(Object item)
	{
		Connection c = null;
		Customer customer = (Customer) item;
		try
		{
			c = ConnectionHelper.getConnection();
			PreparedStatement s = c.prepareStatement(
				"INSERT INTO customer (phone) VALUES (?)");
			s.setString(1, customer.getPhone());
			s.executeUpdate();
		}
		catch (SQLException e)
		{
			// A failed insert is checked against the table: if the phone is already present the
			// error says the customer exists, otherwise a generic SQL error is raised.
			if (CustomerAssembler.getCustomer(customer.getPhone()) != null)
			{
				throw new MessageException("Customer already exists.", e);
			}
			throw new MessageException("SQL Error in createItem", e);
		}
		finally
		{
			ConnectionHelper.closeConnection(c);
		}
	}

	/**
	 * Returns null when no row matches. Only found customers are cached, under "customer_phone:"
	 * plus the phone, so a miss is queried again on the next call.
	 */
	public static Customer getCustomer(String phone)
	{
		Connection c = null;
		Customer customer = null;
		DataServiceTransaction dtx =
				DataServiceTransaction.getCurrentDataServiceTransaction();
		if (dtx != null)
		{
			customer = (Customer) dtx.getAttributeMap().get("customer_phone:"+phone);
		}
		if (customer != null)
		{
			return customer;
		}

		try
		{
			c = ConnectionHelper.getConnection();
			PreparedStatement s = c.prepareStatement(
				"SELECT phone FROM customer WHERE phone = ?");
			s.setString(1, phone);
			ResultSet rs = s.executeQuery();
			if (rs.next())
			{
				customer = new Customer();
				customer.setPhone(phone);
				if (dtx != null)
				{
					dtx.getAttributeMap().put("customer_phone:"+phone, customer);
				}
			}
		}
		catch (SQLException e)
		{
			throw new MessageException("SQL Error in get", e);
		}
		finally
		{
			ConnectionHelper.closeConnection(c);
		}
		return customer;
	}
	
}
