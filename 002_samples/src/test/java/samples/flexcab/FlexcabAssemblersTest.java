/*
 * Drives the flexcab assemblers directly, each call inside a transaction whose commit returns the
 * pushes it collected. The cab test binds a client session to the thread, makes one cab working,
 * and gives a fare to that cab and then to a rival. It then ends the session and checks that the
 * cab and its fare are released in the database. The customer test checks that customers are
 * looked up by phone and that a second create with the same phone is refused.
 */
package samples.flexcab;

import static org.junit.jupiter.api.Assertions.*;

import flex.data.DataServiceTransaction;
import flex.messaging.FlexContext;
import flex.messaging.FlexSession;
import flex.messaging.MessageException;
import flex.messaging.config.ConfigMap;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FlexcabAssemblersTest
{
    /**
     * Returns the push strings collected while call ran, for example "refreshFill flexcab.cab
     * [false]".
     */
    static List<String> inTransaction(Runnable call)
    {
        DataServiceTransaction dtx = DataServiceTransaction.begin(false);
        call.run();
        return dtx.commit();
    }

    static String fareTimes(int id)
    {
        // get(0) takes the single row for that fare, as "call_time dropoff_time"; a missing row
        // makes it throw.
        return ConnectionHelper.query("flexcab", "SELECT call_time, dropoff_time FROM fare WHERE fare_id = ?",
                rs -> rs.getTimestamp(1) + " " + rs.getTimestamp(2), id).get(0);
    }

    @Test
    void workingCabIsReleasedWhenItsSessionEnds()
    {
        CabAssembler cabs = new CabAssembler();
        cabs.initialize("flexcab.cab", new ConfigMap());
        FlexSession session = new FlexSession();
        // The assembler reaches this session through FlexContext on the same thread; invalidating
        // it near the end is what releases T-1.
        FlexContext.setFlexSession(session);
        Cab cab = new Cab("T-1");
        assertEquals(List.of("refreshFill flexcab.cab [false]"), inTransaction(() -> cabs.createItem(cab)));
        inTransaction(() -> cabs.createItem(new Cab("T-2")));
        // Fill parameter [false] lists cabs that are not working, [true] lists working ones.
        assertTrue(cabs.fill(List.of(false)).contains(cab));
        assertFalse(cabs.fill(List.of(true)).contains(cab));
        assertTrue(cabs.makeWorking("T-1"));
        // A second makeWorking on a cab that is already working returns false.
        assertFalse(cabs.makeWorking("T-1"));
        assertTrue(cabs.fill(List.of(true)).contains(cab));
        assertFalse(cabs.makeWorking("T-9")); // no such cab
        inTransaction(() -> cabs.updateItem(new Cab("T-2"), null, List.of("currentPoint")));
        // Updating T-2's position does not make it working, so only T-1 is listed.
        assertEquals(List.of(cab), List.copyOf(cabs.fill(List.of(true))));
        // An empty parameter list is refused with a MessageException.
        assertThrows(MessageException.class, () -> cabs.fill(List.of()));

        Fare fare = new Fare(41);
        fare.setCallTime(new Date(0));
        FareAssembler.update(fare);
        cab.setCurrentFare(new Fare(41)); // a reference: the id alone
        inTransaction(() -> cabs.updateItem(cab, null, List.of("currentFare")));
        assertEquals(41, ((Cab) cabs.getItem(Map.of("name", "T-1"))).getCurrentFare().getFareId());

        Cab rival = new Cab("T-2");
        rival.setCurrentFare(new Fare(41));
        // Fare 41 already belongs to T-1, so this update must leave T-2 without a fare and must
        // not throw.
        inTransaction(() -> cabs.updateItem(rival, null, List.of("currentFare"))); // "Fare already taken"
        assertNull(((Cab) cabs.getItem(Map.of("name", "T-2"))).getCurrentFare());
        assertEquals("Cannot change cab name",
                assertThrows(MessageException.class, () -> cabs.updateItem(rival, null, List.of("name"))).getMessage());

        session.invalidate();
        assertFalse(cabs.fill(List.of(true)).contains(cab));
        assertNull(((Cab) cabs.getItem(Map.of("name", "T-1"))).getCurrentFare());
        String times = fareTimes(41);
        // call_time keeps the epoch time stored above, and dropoff_time must have been set when
        // the session ended.
        assertTrue(times.startsWith(new java.sql.Timestamp(0) + " "), times);
        assertFalse(times.endsWith("null"), times);
    }

    @Test
    void customersAreKeyedByPhone()
    {
        CustomerAssembler customers = new CustomerAssembler();
        Customer customer = new Customer();
        customer.setPhone("555-0199");
        inTransaction(() -> customers.createItem(customer));
        // The same phone a second time is refused with this exact message.
        assertEquals("Customer already exists.",
                assertThrows(MessageException.class, () -> customers.createItem(customer)).getMessage());
        Collection<Customer> all = customers.fill(List.of());
        assertTrue(all.stream().anyMatch(c -> c.getPhone().equals("555-0199")));
        assertEquals("555-0199", ((Customer) customers.getItem(Map.of("phone", "555-0199"))).getPhone());
        // An unknown phone gives null, not an exception.
        assertNull(customers.getItem(Map.of("phone", "none")));
    }
}
