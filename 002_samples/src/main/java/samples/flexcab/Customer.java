package samples.flexcab;

/*
A customer, known by phone number alone.
*/
public class Customer
{
	private String phone;

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String toString()
	{
		// The phone alone, or "null" when it is unset.
		return phone;
	}
}
