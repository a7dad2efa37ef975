/*
 * Maps crm employee rows, each joined with its company, to Employee through ConnectionHelper. All
 * reads share SELECT and read; writes send only the company's id, and update and delete match the
 * previous version's values so a changed or removed row gives ConcurrencyException.
 */
package samples.crm;

import samples.flexcab.ConnectionHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Employees in the crm database, each read with its company. Update and delete apply only while
 * the stored row still equals the previous version; otherwise they throw ConcurrencyException.
 */
public class EmployeeDAO
{
    /**
     * The LEFT JOIN keeps employees without a company; their c.* columns, company_id among them,
     * come back null.
     */
    private static final String SELECT = "SELECT e.employee_id, e.first_name, e.last_name, c.*"
            + " FROM employee e LEFT JOIN company c ON c.company_id = e.company_id";

    public List getEmployees()
    {
        return ConnectionHelper.query("crm", SELECT + " ORDER BY e.employee_id", EmployeeDAO::read);
    }

    /** Employees whose "first last" name holds the given text. */
    public List findMatchingEmployees(String name)
    {
        // Matches the text anywhere in "first last", so "nnzed D" finds Annzed Doe.
        return ConnectionHelper.query("crm", SELECT + " WHERE POSITION(? IN e.first_name || ' ' || e.last_name) > 0"
                + " ORDER BY e.employee_id", EmployeeDAO::read, name);
    }

    public List findEmployeesByCompany(Integer companyId)
    {
        // A null id matches nothing under SQL equality.
        return ConnectionHelper.query("crm", SELECT + " WHERE e.company_id = ? ORDER BY e.employee_id",
                EmployeeDAO::read, companyId);
    }

    public Employee getEmployee(int employeeId)
    {
        List list = ConnectionHelper.query("crm", SELECT + " WHERE e.employee_id = ?", EmployeeDAO::read, employeeId);
        return list.isEmpty() ? null : (Employee) list.get(0);
    }

    public void create(Employee employee)
    {
        // The generated key is written back, replacing the employee's id.
        employee.setEmployeeId(ConnectionHelper.insert("crm",
                "INSERT INTO employee (first_name, last_name, company_id) VALUES (?, ?, ?)",
                employee.getFirstName(), employee.getLastName(), companyId(employee)));
    }

    public void update(Employee newVersion, Employee prevVersion, List changes) throws ConcurrencyException
    {
        // The id comes from prevVersion; IS NOT DISTINCT FROM lets a null previous company match a
        // null stored one.
        if (ConnectionHelper.execute("crm", "UPDATE employee SET first_name = ?, last_name = ?, company_id = ?"
                + " WHERE employee_id = ? AND first_name = ? AND last_name = ?"
                + " AND company_id IS NOT DISTINCT FROM CAST(? AS INTEGER)",
                newVersion.getFirstName(), newVersion.getLastName(), companyId(newVersion), prevVersion.getEmployeeId(),
                prevVersion.getFirstName(), prevVersion.getLastName(), companyId(prevVersion)) == 0)
            throw new ConcurrencyException();
    }

    public void delete(Employee prevVersion) throws ConcurrencyException
    {
        if (ConnectionHelper.execute("crm", "DELETE FROM employee WHERE employee_id = ? AND first_name = ?"
                + " AND last_name = ? AND company_id IS NOT DISTINCT FROM CAST(? AS INTEGER)",
                prevVersion.getEmployeeId(), prevVersion.getFirstName(), prevVersion.getLastName(),
                companyId(prevVersion)) == 0)
            throw new ConcurrencyException();
    }

    /**
     * Null when the employee has no company.
     */
    private static Integer companyId(Employee employee)
    {
        return employee.getCompany() == null ? null : employee.getCompany().getCompanyId();
    }

    private static Employee read(ResultSet rs) throws SQLException
    {
        Employee employee = new Employee();
        employee.setEmployeeId(rs.getInt("employee_id"));
        employee.setFirstName(rs.getString("first_name"));
        employee.setLastName(rs.getString("last_name"));
        // company_id here is the joined company's column, since SELECT takes it only through c.*;
        // the value is read just so wasNull can tell whether a company matched.
        rs.getInt("company_id");
        if (!rs.wasNull())
            employee.setCompany(CompanyDAO.read(rs));
        return employee;
    }
}
