/*
 * A plain bean for one crm employee with its company held as an object; EmployeeDAO stores only
 * that company's id and reads it back through a join.
 */
package samples.crm;

public class Employee
{
    private int employeeId;
    private String firstName;
    private String lastName;
    /**
     * Null means no company; EmployeeDAO then stores and compares a null company_id.
     */
    private Company company;

    public int getEmployeeId()
    {
        return employeeId;
    }

    public void setEmployeeId(int employeeId)
    {
        this.employeeId = employeeId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public Company getCompany()
    {
        return company;
    }

    public void setCompany(Company company)
    {
        this.company = company;
    }

    public String toString()
    {
        // Embeds the company's toString, or null.
        return "Employee(" + employeeId + ", " + firstName + " " + lastName + ", " + company + ")";
    }
}
