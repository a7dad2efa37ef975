/*
 * Plays a client session against four assemblers, in order: companies, employees, cabs and
 * customers, then ends the session and reads back what it released. Every client call goes through
 * call, which wraps it in its own transaction, prints the result or why it failed, and commits so
 * the pushes are printed as well. The session is bound to the thread before any call, and its
 * invalidation near the end runs the destroyed listeners before the last read.
 */
package examples;

import flex.data.DataServiceTransaction;
import flex.data.DataSyncException;
import flex.messaging.FlexContext;
import flex.messaging.FlexSession;
import flex.messaging.config.ConfigMap;
import samples.crm.Company;
import samples.crm.CompanyAssembler;
import samples.crm.Employee;
import samples.crm.EmployeeAssembler;
import samples.flexcab.Cab;
import samples.flexcab.CabAssembler;
import samples.flexcab.ConnectionHelper;
import samples.flexcab.Customer;
import samples.flexcab.CustomerAssembler;
import samples.flexcab.Fare;
import samples.flexcab.FareAssembler;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Plays the data-services server for crm.company, crm.employee, flexcab.cab and flexcab.customer:
 * creates and initializes each assembler, opens a client session, makes the client's calls, each
 * in a transaction, ends the session and prints what comes back and what each commit pushes.
 */
public class DataServicesExample
{
    public static void main(String[] args)
    {
        CompanyAssembler companies = new CompanyAssembler();
        EmployeeAssembler employees = new EmployeeAssembler();
        CabAssembler cabs = new CabAssembler();
        CustomerAssembler customers = new CustomerAssembler();
        // Each id is the destination name that appears in the printed pushes.
        companies.initialize("crm.company", new ConfigMap());
        employees.initialize("crm.employee", new ConfigMap());
        cabs.initialize("flexcab.cab", new ConfigMap());
        customers.initialize("flexcab.customer", new ConfigMap());
        FlexSession session = new FlexSession();
        // Setting the session before the first call lets the assemblers find it through
        // FlexContext.
        FlexContext.setFlexSession(session);

        Company acme = company("Acme", "Tools");
        Company globex = company("Globex", "Energy");
        call("create companies", () -> { companies.createItem(acme); companies.createItem(globex); return acme + " " + globex; });
        // The label is built after the create above has run, so it shows the id that Acme has by
        // then.
        call("getItem companyId " + acme.getCompanyId(), () -> companies.getItem(Map.of("companyId", acme.getCompanyId())));
        call("fill []", () -> companies.fill(List.of()));
        call("fill [Glo]", () -> companies.fill(List.of("Glo")));
        // Arrays.asList is used because List.of rejects null elements.
        call("fill [null, Tools]", () -> companies.fill(Arrays.asList(null, "Tools")));
        call("fill [a, b, c]", () -> companies.fill(List.of("a", "b", "c")));
        call("refreshFill [], [Glo], [x, y, z] for Acme", () -> companies.refreshFill(List.of(), acme, false) + " "
                + companies.refreshFill(List.of("Glo"), acme, false) + " " + companies.refreshFill(List.of("x", "y", "z"), acme, false));
        Company renamed = company("Acme Corp", "Tools");
        // Sharing Acme's id makes the update target the stored Acme row, with acme as the previous
        // version.
        renamed.setCompanyId(acme.getCompanyId());
        call("update Acme to Acme Corp", () -> { companies.updateItem(renamed, acme, List.of("name")); return companies.getItem(Map.of("companyId", acme.getCompanyId())); });
        // acme still holds the old name as its previous version; a DataSyncException thrown here
        // is printed with the server's copy.
        call("update from the stale Acme", () -> { companies.updateItem(acme, acme, List.of("industry")); return "updated"; });

        Employee john = new Employee();
        john.setFirstName("John");
        john.setLastName("Smith");
        john.setCompany(renamed);
        call("create employee", () -> { employees.createItem(john); return john; });
        call("fill [match, Smi]", () -> employees.fill(List.of("match", "Smi")));
        Employee moved = new Employee();
        // moved has John's id, so the update below applies to the stored John.
        moved.setEmployeeId(john.getEmployeeId());
        moved.setFirstName("John");
        moved.setLastName("Smith");
        moved.setCompany(globex);
        // The fill after the move lists Globex's employees through the "byCompany" parameter and
        // Globex's id.
        call("move John to Globex", () -> { employees.updateItem(moved, john, List.of("company")); return employees.fill(List.of("byCompany", globex.getCompanyId())); });
        call("update from the stale John", () -> { employees.updateItem(john, john, List.of("lastName")); return "updated"; });
        // Listing all employees after the delete shows what became of John, who now works at
        // Globex.
        call("delete Globex", () -> { companies.deleteItem(globex); return employees.fill(List.of()); });

        Cab cab = new Cab("Car 54");
        call("create cabs", () -> { cabs.createItem(cab); cabs.createItem(new Cab("Car 55")); return names(cabs.fill(List.of(false))); });
        call("makeWorking Car 54", () -> cabs.makeWorking("Car 54"));
        call("makeWorking Car 54 again", () -> cabs.makeWorking("Car 54"));
        call("fill [true]", () -> names(cabs.fill(List.of(true))));
        Fare fare = new Fare(1);
        fare.setCallTime(new Date());
        // The fare row is stored first, then Car 54 gets a reference that holds only the id.
        call("store fare 1 and give it to Car 54", () -> { FareAssembler.update(fare); cab.setCurrentFare(new Fare(1)); cabs.updateItem(cab, null, List.of("currentFare")); return names(List.of(cabs.getItem(Map.of("name", "Car 54")))); });
        Cab other = new Cab("Car 55");
        other.setCurrentFare(new Fare(1));
        // Fare 1 already belongs to Car 54, so the printed Car 55 shows whether it got the fare.
        call("give fare 1 to Car 55", () -> { cabs.updateItem(other, null, List.of("currentFare")); return names(List.of(cabs.getItem(Map.of("name", "Car 55")))); });
        // A change to the name property is refused; the catch for RuntimeException prints the
        // message.
        call("rename Car 55", () -> { cabs.updateItem(other, null, List.of("name")); return "renamed"; });

        Customer customer = new Customer();
        customer.setPhone("555-0100");
        call("create customer 555-0100", () -> { customers.createItem(customer); return customers.getItem(Map.of("phone", "555-0100")); });
        // The same phone again is refused and printed as "refused".
        call("create customer 555-0100 again", () -> { customers.createItem(customer); return "created"; });
        call("fill customers", () -> customers.fill(List.of()));

        System.out.println("end session");
        // Ending the session runs its destroyed listeners before the final read.
        session.invalidate();
        // The query reads fare 1's call and drop-off times straight from the flexcab database.
        call("after the session: working cabs, Car 54, fare 1 called and dropped off at", () -> names(cabs.fill(List.of(true))) + " "
                + names(List.of(cabs.getItem(Map.of("name", "Car 54")))) + " " + ConnectionHelper.query("flexcab",
                "SELECT call_time, dropoff_time FROM fare WHERE fare_id = ?", rs -> rs.getTimestamp(1) + " " + rs.getTimestamp(2), 1));
    }

    /**
     * The company id is left unset.
     */
    static Company company(String name, String industry)
    {
        Company company = new Company();
        company.setName(name);
        company.setIndustry(industry);
        return company;
    }

    static String names(Collection cabs)
    {
        // Each cab prints as its name plus " with fare N" when it has one, so the list prints like
        // [Car 54 with fare 1, Car 55].
        return ((Collection<Cab>) cabs).stream().map(c -> c.getName()
                + (c.getCurrentFare() == null ? "" : " with fare " + c.getCurrentFare().getFareId())).collect(Collectors.toList()).toString();
    }

    /** One client call in its own transaction. */
    static void call(String what, Supplier<Object> operation)
    {
        // Each call begins its own transaction, and commit restores the transaction that was
        // current before it.
        DataServiceTransaction dtx = DataServiceTransaction.begin(false);
        try
        {
            System.out.println(what + ": " + operation.get());
        }
        catch (DataSyncException e)
        {
            // This catch must come before RuntimeException, since DataSyncException extends it.
            System.out.println(what + ": conflict, stored " + e.getServerObject());
        }
        catch (RuntimeException e)
        {
            System.out.println(what + ": refused, " + e.getMessage());
        }
        finally
        {
            // Committing in finally prints the collected pushes and clears the thread's
            // transaction even when the call was refused.
            dtx.commit();
        }
    }
}
