/*
 * Drives CompanyAssembler and EmployeeAssembler against the crm database, checking fills and their
 * parameters, refreshFill results, conflicts on stale previous versions and the employee fill
 * refreshes that each commit reports. Names carry the prefixes Qux and Zed, and fills by name see
 * only rows with them, so exact results hold whatever else the database holds.
 */
package samples.crm;

import static org.junit.jupiter.api.Assertions.*;

import flex.data.DataServiceTransaction;
import flex.data.DataSyncException;
import flex.messaging.MessageException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CrmAssemblersTest
{
    CompanyAssembler companies = new CompanyAssembler();
    EmployeeAssembler employees = new EmployeeAssembler();

    /**
     * Returns what commit returns, the refreshes the call queued, as compared below.
     */
    static List<String> inTransaction(Runnable call)
    {
        DataServiceTransaction dtx = DataServiceTransaction.begin(false);
        call.run();
        return dtx.commit();
    }

    /**
     * createItem replaces the id 0 used here with the generated key.
     */
    static Company company(int id, String name, String industry)
    {
        Company c = new Company();
        c.setCompanyId(id);
        c.setName(name);
        c.setIndustry(industry);
        return c;
    }

    static Employee employee(int id, String first, Company company)
    {
        Employee e = new Employee();
        e.setEmployeeId(id);
        e.setFirstName(first);
        e.setLastName("Doe");
        e.setCompany(company);
        return e;
    }

    @Test
    void companiesAreFilledUpdatedAndDeleted()
    {
        Company mill = company(0, "Quxmill", "Paper");
        Company works = company(0, "Quxworks", null);
        inTransaction(() -> { companies.createItem(mill); companies.createItem(works); });
        assertEquals("Quxmill", ((Company) companies.getItem(Map.of("companyId", mill.getCompanyId()))).getName());
        // No parameters lists every company, a null text in either place matches any, and three
        // parameters are refused.
        assertTrue(companies.fill(List.of()).toString().contains("Quxworks"));
        assertEquals("[" + mill + ", " + works + "]", companies.fill(List.of("Qux")).toString());
        assertEquals("[" + works + "]", companies.fill(Arrays.asList("Quxw", null)).toString());
        assertEquals("[" + mill + "]", companies.fill(Arrays.asList(null, "Pap")).toString());
        assertThrows(MessageException.class, () -> companies.fill(List.of("a", "b", "c")));

        // Against mill: fills it matches give 2, fills it fails give 0, and the unknown
        // three-parameter fill gives 1.
        assertEquals(2, companies.refreshFill(List.of(), mill, false));
        assertEquals(0, companies.refreshFill(List.of("works"), mill, false));
        assertEquals(2, companies.refreshFill(Arrays.asList(null, "Pap"), mill, false));
        assertEquals(0, companies.refreshFill(Arrays.asList("Qux", "Steel"), mill, false));
        assertEquals(1, companies.refreshFill(List.of("a", "b", "c"), mill, false));

        Company renamed = company(mill.getCompanyId(), "Quxmill Ltd", "Paper");
        // mill is still the stored version here, so this update succeeds.
        inTransaction(() -> companies.updateItem(renamed, mill, List.of("name")));
        // mill is now stale, so the update fails and the exception carries the stored row.
        DataSyncException conflict = assertThrows(DataSyncException.class,
                () -> companies.updateItem(mill, mill, List.of("industry")));
        assertEquals("Quxmill Ltd", ((Company) conflict.getServerObject()).getName());
        conflict = assertThrows(DataSyncException.class, () -> companies.deleteItem(mill));
        assertEquals("Quxmill Ltd", ((Company) conflict.getServerObject()).getName());

        // Deleting a company queues a refresh of the employee fill for that company.
        assertEquals(List.of("refreshFill crm.employee [byCompany, " + works.getCompanyId() + "]"),
                inTransaction(() -> companies.deleteItem(works)));
        assertNull(companies.getItem(Map.of("companyId", works.getCompanyId())));
    }

    @Test
    void employeesRefreshTheFillsTheyLeaveAndJoin()
    {
        Company a = company(0, "Zed A", "x");
        Company b = company(0, "Zed B", "x");
        inTransaction(() -> { companies.createItem(a); companies.createItem(b); });
        Employee ann = employee(0, "Annzed", a);
        // Creating an employee refreshes the unfiltered fill and then its company's fill.
        assertEquals(List.of("refreshFill crm.employee []", "refreshFill crm.employee [byCompany, " + a.getCompanyId() + "]"),
                inTransaction(() -> employees.createItem(ann)));
        assertTrue(employees.fill(List.of()).toString().contains("Annzed"));
        // "nnzed D" lies inside "Annzed Doe".
        assertEquals(1, employees.fill(List.of("match", "nnzed D")).size());
        assertEquals(List.of(ann.getEmployeeId()), ((List<Employee>) employees.fill(List.of("byCompany", a.getCompanyId())))
                .stream().map(Employee::getEmployeeId).toList());

        Employee moved = employee(ann.getEmployeeId(), "Annzed", b);
        // A company change refreshes the old company's fill, then the new one's.
        assertEquals(List.of("refreshFill crm.employee [byCompany, " + a.getCompanyId() + "]",
                "refreshFill crm.employee [byCompany, " + b.getCompanyId() + "]"),
                inTransaction(() -> employees.updateItem(moved, ann, List.of("company"))));
        Employee renamed = employee(ann.getEmployeeId(), "Anna", b);
        // A name change refreshes the match fill, with null as its parameter.
        assertEquals(List.of("refreshFill crm.employee [match, null]"),
                inTransaction(() -> employees.updateItem(renamed, moved, List.of("firstName"))));
        assertEquals(0, employees.fill(List.of("byCompany", a.getCompanyId())).size());

        // ann is two versions old, so this update and the delete below both conflict, while the
        // current renamed version deletes without conflict.
        DataSyncException conflict = assertThrows(DataSyncException.class,
                () -> employees.updateItem(ann, ann, List.of("lastName")));
        assertEquals("Anna", ((Employee) conflict.getServerObject()).getFirstName());
        assertThrows(DataSyncException.class, () -> employees.deleteItem(ann));
        employees.deleteItem(renamed);
        // A fill name other than match and byCompany is refused.
        assertThrows(MessageException.class, () -> employees.fill(List.of("other")));
    }
}
