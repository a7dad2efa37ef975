package samples.crm;

import flex.data.DataServiceTransaction;
import flex.data.DataSyncException;
import flex.data.assemblers.AbstractAssembler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An EmployeeAssembler, which shows advanced DataService features.
 */
public class EmployeeAssembler extends AbstractAssembler
{
    /**
     * Return the items matching the fillParameters: all employees, the employees
     * matching a name ("match") or the employees of a company ("byCompany").
     */
     public Collection fill(List fillParameters)
    {
        EmployeeDAO dao = new EmployeeDAO();
        
        if (fillParameters.size() == 0)
        {
            // Empty parameters mean all employees; any non-empty list must start with a String
            // and, for "match" or "byCompany", carry a second element.
            return dao.getEmployees(); 
        }
        else if (((String) fillParameters.get(0)).equals("match"))
            return dao.findMatchingEmployees((String) fillParameters.get(1));
        else if (((String) fillParameters.get(0)).equals("byCompany")){
            // The company id must be an Integer to pass the cast.
            return dao.findEmployeesByCompany((Integer) fillParameters.get(1));
        }
        else
            return super.fill(fillParameters);
    }
    
    /**
     * Fills of this destination are not refreshed automatically; they are
     * refreshed explicitly through refreshFill.
     */
    public boolean autoRefreshFill(List fillParameters)
    {
        // Returning false means creates and updates must call refreshFill themselves, as the
        // methods below do.
        return false;
    }

    /**
     * Create a new Employee and refresh the fills that may contain it.
     */
    public void createItem(Object newItem)
    {
        Employee newEmployee = (Employee) newItem;
        DataServiceTransaction dtx = DataServiceTransaction.getCurrentDataServiceTransaction();
        EmployeeDAO dao = new EmployeeDAO();

        // Fills are refreshed only after the row is stored, so a failed create refreshes nothing.
        dao.create(newEmployee);

        // Refresh the fill of all employees
        dtx.refreshFill("crm.employee", new ArrayList(0));

        // Refresh the "byCompany" fill of the employee's company
        dtx.refreshFill("crm.employee", 
                Arrays.asList(new Object[] {"byCompany", (newEmployee.getCompany() == null) ? null : new Integer(newEmployee.getCompany().getCompanyId())}));
    }

    /**
     * Update an existing Employee based on the differences present in its change
     * list. 
     */
    public void updateItem(Object newVersion, Object prevVersion, List changes)
    {
        EmployeeDAO dao = new EmployeeDAO();
        DataServiceTransaction dtx = DataServiceTransaction.getCurrentDataServiceTransaction();

        try 
        {
            Employee newEmployee = (Employee)newVersion;
            Employee prevEmployee = (Employee)prevVersion;

            dao.update(newEmployee, prevEmployee, changes);
                        
             // A null change list is treated as "anything may have changed", so every affected
             // fill is refreshed.
             if (changes == null || changes.contains("company"))
             {
                 Company prevCompany = prevEmployee.getCompany();
                 Company newCompany = newEmployee.getCompany();
                 
                 // Both the old and new company fills are refreshed so the employee leaves one
                 // list and joins the other; if the company is unchanged the same fill is
                 // refreshed twice.
                 if (prevCompany != null)
                     dtx.refreshFill("crm.employee", 
                             Arrays.asList(new Object[] {"byCompany", new Integer(prevCompany.getCompanyId())}));
                 
                 // Check if company has changed, and notify about the new company as well
                 if (newCompany != null)
                     dtx.refreshFill("crm.employee",
                             Arrays.asList(new Object[] {"byCompany", new Integer(newCompany.getCompanyId())}));
             }

             // Name has changed causing lookup by name to change
             if (changes == null || 
                 changes.contains("firstName") || changes.contains("lastName"))
             {
                // The second element is null, so these parameters are not those of a specific name
                // search.
                dtx.refreshFill("crm.employee", Arrays.asList(new Object[] {"match", null} ));
             }

        }
        catch (ConcurrencyException ce)
        {
            int employeeId = ((Employee)newVersion).getEmployeeId();
            System.err.println("*** Throwing DataSyncException when trying to update employee id=" + employeeId);
            // The employee as now stored is returned with the client's changes for conflict
            // handling.
            Employee currentDBState = dao.getEmployee(employeeId);
            throw new DataSyncException(currentDBState, changes);
        }
    }
    
    /**
     * Delete an existing Employee.
     */
    public void deleteItem(Object prevVersion)
    {
        EmployeeDAO dao = new EmployeeDAO();
        
        try
        {
            dao.delete((Employee)prevVersion);
        } 
        catch (ConcurrencyException ce)
        {
            int employeeId = ((Employee)prevVersion).getEmployeeId();
            System.err.println("*** Throwing DataSyncException when trying to delete employee id=" + employeeId);
            Employee currentDBState = dao.getEmployee(employeeId);
            throw new DataSyncException(currentDBState, null);
        }
    }
}
