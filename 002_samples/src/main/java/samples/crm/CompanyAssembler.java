package samples.crm;

import flex.data.DataServiceTransaction;
import flex.data.DataSyncException;
import flex.data.assemblers.AbstractAssembler;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A Company Assembler, which shows basic data crud operations.
 */
public class CompanyAssembler extends AbstractAssembler
{
    /**
     *  Get the item specified by the identity map. 
     */  
    public Object getItem(Map identity)
    {
        CompanyDAO dao = new CompanyDAO();

        // The key must be "companyId" holding an Integer; another type fails the cast with
        // ClassCastException.
        return dao.getCompany((Integer) identity.get("companyId"));
    }

    /**
     * Return the items matching the fillParameters, optionally filtered
     * by a companyName and an industry.
     */
    public Collection fill(List fillParameters)
    {
        CompanyDAO dao = new CompanyDAO();
        
        // Zero, one or two parameters map to name and industry filters, missing ones passed as
        // null; any longer list falls through to the base class.
        if (fillParameters.size() == 0 )
            return dao.findCompanies(null, null);
        else if (fillParameters.size() == 1)
            return dao.findCompanies((String) fillParameters.get(0), null);
        else if (fillParameters.size() == 2)
            return dao.findCompanies((String) fillParameters.get(0),
                                   (String) fillParameters.get(1));
        else
            return super.fill(fillParameters);
    }
    
    /**
     * For the fill with the passed in parameters, determine if the current item
     * might always/never/conditionally be part of the fill.
     */
    public int refreshFill(java.util.List fillParameters, Object item, boolean isCreate)
    {
        // Return codes used below: 2 means the item belongs in the fill, 0 means it does not, 1
        // asks for a full refresh.
        Company company = (Company) item;
        
        // all
        if (fillParameters.size() == 0 )
            return 2;
        // finding by name
        else if (fillParameters.size() == 1)
        {
            String name = (String) fillParameters.get(0);
            // Substring match, case-sensitive; a null name here throws, unlike the two-parameter
            // branch which treats null as "no filter".
            if (company.getName().indexOf(name) != -1)
                return 2;
            else
                return 0;
        }
        // finding by name and industry
        else if (fillParameters.size() == 2)
        {
            String name = (String) fillParameters.get(0);
            String industry = (String) fillParameters.get(1);
            // Excluded only when a non-null filter fails to match; with both filters null every
            // company is included.
            if ((name != null && company.getName().indexOf(name) == -1) || 
                (industry != null && company.getIndustry().indexOf(industry) == -1))
                return 0;
            else 
                return 2;
        }
        // Unknown fill - so recommend refresh
        else
        {
            // Unrecognised parameter shapes cannot be evaluated per item, so the whole fill is
            // refreshed.
            return 1;
        }            
    }
    
    /**
     * Create a new item.
     */
    public void createItem(Object newVersion)
    {
        CompanyDAO dao = new CompanyDAO();
        
        dao.create((Company) newVersion);
    }
    
    /**
     * Update an existing Company based on the differences present in its change
     * list. 
     */
    public void updateItem(Object newVersion, Object prevVersion, List changes)
    {
        CompanyDAO dao = new CompanyDAO();

        try 
        {
            dao.update((Company)newVersion, (Company)prevVersion, changes);
        }
        catch (ConcurrencyException ce)
        {
            // On a concurrency conflict the current database row is reloaded and sent back so the
            // client can resolve against it.
            int companyId = ((Company)newVersion).getCompanyId();
            System.err.println("*** Throwing DataSyncException when trying to update company id=" + companyId);
            Company currentDBState = dao.getCompany(companyId);
            throw new DataSyncException(currentDBState, changes);
        }
    }
    
    /**
     * Delete an existing Company.
     */
    public void deleteItem(Object prevVersion)
    {
        CompanyDAO dao = new CompanyDAO();

        try
        {
            dao.delete((Company)prevVersion);
        } 
        catch (ConcurrencyException ce)
        {
            int companyId = ((Company)prevVersion).getCompanyId();
            System.err.println("*** Throwing DataSyncException when trying to delete company id=" + companyId);
            Company currentDBState = dao.getCompany(companyId);
            // No change list is passed for a delete conflict, only the current state.
            throw new DataSyncException(currentDBState, null);
        }
        
        // Refresh the employee fill of the deleted company
        DataServiceTransaction dtx = DataServiceTransaction.getCurrentDataServiceTransaction();
        // Runs only after a successful delete; the employee fill keyed by this company id must
        // match the "byCompany" parameters that fill uses.
        dtx.refreshFill("crm.employee", 
                Arrays.asList(new Object[] {"byCompany", new Integer(((Company)prevVersion).getCompanyId())}));
        
    }
}
