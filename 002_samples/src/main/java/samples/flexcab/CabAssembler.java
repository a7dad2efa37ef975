/*
 * Serves cab records to the Flex data service from the cab table and tracks which cabs are
 * working, meaning claimed by a live client session. A client calls makeWorking to claim a cab by
 * name. The claim is stored in two shared static maps, session to name and name to cab, and the
 * working-cabs fill is refreshed. When that session ends, sessionDestroyed releases the claim,
 * clears any unfinished fare, stamps its drop-off time and pushes the changes to clients. Reads go
 * through getCab, getList and fillCab, which keep loaded cabs in the current transaction's
 * attribute map so one transaction sees one object per name.
 */
package samples.flexcab;

import flex.data.DataServiceTransaction;
import flex.data.assemblers.AbstractAssembler;
import flex.messaging.FlexContext;
import flex.messaging.FlexSession;
import flex.messaging.FlexSessionListener;
import flex.messaging.MessageException;
import flex.messaging.config.ConfigMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CabAssembler extends AbstractAssembler implements FlexSessionListener
{
    /**
     * Maps each FlexSession to the cab name it claimed; makeWorking adds entries and
     * sessionDestroyed removes them.
     */
    private static Map workingCabSessions = Collections.synchronizedMap(new HashMap());
    /**
     * Maps cab name to Cab for each working cab; its values are the result of the working fill,
     * and updateItem replaces an entry after a successful write.
     */
    private static Map workingCabs = Collections.synchronizedMap(new HashMap());
    /**
     * Fill arguments for the working-cabs fill; they must match the single Boolean that fill
     * checks, so refreshFill with this list reaches the same query clients made with true.
     */
    private static List workingCabsArgs = Arrays.asList(new Boolean[] {new Boolean(true)});
    /**
     * Fill arguments for the all-cabs fill, the false branch of fill.
     */
    private static List allCabsArgs = Arrays.asList(new Boolean[] {new Boolean(false)});

    public void initialize(String id, ConfigMap properties)
    {
        super.initialize(id, properties);
        // Registering for session creation is what lets each later session get a destroy listener;
        // without it, claims made by makeWorking would never be released.
        FlexSession.addSessionCreatedListener(this);
    }

    public void sessionCreated(FlexSession session)
    {
        // Hooks this assembler to the end of each new session so sessionDestroyed can release that
        // session's cab.
        session.addSessionDestroyedListener(this);
    }

    public void sessionDestroyed(FlexSession session)
    {
        // Removing by session both looks up and drops the claim; a null result means this session
        // never claimed a cab, and nothing else happens.
        String removedName = (String) workingCabSessions.remove(session);
        if (removedName != null)
        {
            Cab cab = (Cab) workingCabs.remove(removedName);
            DataServiceTransaction dtx = null;
            // The fare is read before it is cleared from the cab so it can still be closed and
            // published below.
            Fare currentFare = cab.getCurrentFare();
            if (currentFare != null)
            {
                // a cab crashed or went offline while they hadn't dropped off their fare
                // set the drop off time to now, clear out the current fare.
                cab.setCurrentFare(null);
                // Writes the cab row with current_fare_id set to NULL before the fare itself is
                // touched.
                update(cab);
                // A fare that already has a drop-off time keeps it; only an open fare is stamped.
                if (currentFare.getDropoffTime() == null)
                {
                    // A separate transaction for the fare, committed in finally so it is committed
                    // even if the fare update throws.
                    dtx = DataServiceTransaction.begin(false);
                    try
                    {
                        currentFare.setDropoffTime(new Date());
                        FareAssembler.update(currentFare);
                        // Only dropoffTime is listed as changed, so clients merge just that
                        // property.
                        dtx.updateItem("flexcab.fare", currentFare, null, new String[] {"dropoffTime"});
                        dtx.refreshFill("flexcab.fare", null);
                    }
                    finally
                    {
                        dtx.commit();
                    }
                }
            }
            // Second transaction for the cab: the currentFare change is sent only when a fare was
            // cleared, but the working fill is refreshed in every case so clients drop the
            // released cab from that list.
            dtx = DataServiceTransaction.begin(false);
            try
            {
                if (currentFare != null)
                {
                    dtx.updateItem("flexcab.cab", cab, null, new String[] {"currentFare"});
                }
                dtx.refreshFill("flexcab.cab", workingCabsArgs);
            }
            finally
            {
                dtx.commit();
            }
        }
    }

    /**
     * Only one session can claim a name. A second claim, or a claim of a name that no cab has,
     * returns false and leaves the maps unchanged.
     */
    public boolean makeWorking(String cabName)
    {
        // getCab may return an object cached in the current transaction; a name with no row gives
        // null.
        Cab cab = getCab(cabName);
        if (cab == null || workingCabs.putIfAbsent(cabName, cab) != null)
        {
            return false;
        }
        // The session is recorded only after the name is reserved, so a failed claim leaves no
        // session entry; FlexContext gives the session of the client making this call.
        workingCabSessions.put(FlexContext.getFlexSession(), cabName);
        DataServiceTransaction dtx = DataServiceTransaction.begin(false);
        try
        {
            // Refreshing the working fill makes clients re-run fill(true) and see the newly
            // claimed cab.
            dtx.refreshFill("flexcab.cab", workingCabsArgs);
        }
        finally
        {
            dtx.commit();
        }
        return true;
    }

    public boolean autoRefreshFill(List fillParameters)
    {
        // disable autorefresh of everything; fills are refreshed explicitly through transactions
        return false;
    }

    public Object getItem(Map uid)
    {
        // The uid carries the name property; lookup goes through getCab and its per-transaction
        // cache, and an unknown name yields null.
        String name = (String)uid.get("name");
        return getCab(name);
    }

    /**
     * Exactly one Boolean argument selects working or all cabs. Any other argument list goes to
     * the superclass. The working result is a copy of the map's values, taken under its lock.
     */
    public Collection fill(List fillParameters)
    {
        Collection result = null;
        if (fillParameters.size() == 1)
        {
            Object arg = fillParameters.get(0);
            if (arg instanceof Boolean)
            {
                boolean onlyWorking = ((Boolean)arg).booleanValue();
                if (onlyWorking)
                {
                    result = new ArrayList(workingCabs.values());
                }
                else
                {
                    result = getList();
                }
            }
        }
        // Example: fill([]) or fill(["x"]) leave result null here and fall through to the
        // superclass.
        if (result == null)
        {
            result = super.fill(fillParameters);
        }
        return result;
    }

    public void createItem(Object item)
    {
        Connection c = null;
        try
        {
            Cab cab = (Cab) item;
            c = ConnectionHelper.getConnection();
            PreparedStatement s = c.prepareStatement(
                "INSERT INTO cab (name, x, y) VALUES (?, ?, ?)");
            s.setString(1, cab.getName());
            // A cab with no position gets SQL NULL for both coordinates.
            if (cab.getCurrentPoint() != null)
            {
                s.setDouble(2, cab.getCurrentPoint().getX());
                s.setDouble(3, cab.getCurrentPoint().getY());
            }
            else
            {
                s.setNull(2, Types.DOUBLE);
                s.setNull(3, Types.DOUBLE);
            }
            int count = s.executeUpdate();
            // Zero rows inserted is raised as an error instead of returning quietly.
            if (count == 0)
            {
                throw new MessageException("Could not insert cab");
            }
            // Uses the transaction already running for this create call; the all-cabs fill is
            // refreshed so clients listing every cab see the new one.
            DataServiceTransaction dtx = DataServiceTransaction.getCurrentDataServiceTransaction();
            dtx.refreshFill("flexcab.cab", allCabsArgs);
        }
        catch (SQLException e)
        {
            throw new MessageException("SQL Error in insert cab", e);
        }
        finally
        {
            ConnectionHelper.closeConnection(c);
        }
    }

    public void updateItem(Object newVersion, Object previousVersion, List changes)
    {
        Cab cab = (Cab) newVersion;
        // The name is the identity used by equals, hashCode, getItem and both maps, so a rename is
        // rejected before any write.
        if (changes.contains("name"))
        {
            throw new MessageException("Cannot change cab name");
        }

        try
        {
            update(cab);
            // Only a cab that is already working gets its entry replaced.
            workingCabs.replace(cab.getName(), cab);
        }
        catch (MessageException e)
        {
            // When the write failed and the cab carries a fare, this checks whether a different
            // cab holds that fare; if so the message becomes "Fare already taken" and the method
            // returns instead of rethrowing. Any other failure, including this same cab holding
            // the fare, is rethrown unchanged.
            if (cab.getCurrentFare() != null)
            {
                Cab hasFare = getCabWithFare(cab.getCurrentFare());
                if (hasFare != null && !hasFare.getName().equals(cab.getName()))
                {
                    e.setMessage("Fare already taken");
                    return;
                }
            }
            throw e;
        }
    }


    /**
     * Looks first in the current transaction's attribute map under "cab_name:" plus the name,
     * which fillCab fills; a hit skips the query. With no transaction or on a miss it queries by
     * name and returns null when no row matches.
     */
    public static Cab getCab(String name)
    {
        Connection c = null;
        Cab cab = null;
        DataServiceTransaction dtx =
                DataServiceTransaction.getCurrentDataServiceTransaction();
        if (dtx != null)
        {
            cab = (Cab) dtx.getAttributeMap().get("cab_name:"+name);
        }
        if (cab != null)
        {
            return cab;
        }
     
        try
        {
            c = ConnectionHelper.getConnection();
            PreparedStatement s = c.prepareStatement(
                "SELECT name, current_fare_id, x, y FROM cab WHERE name = ?");
            s.setString(1, name);
            ResultSet rs = s.executeQuery();
            // Only the first matching row is read.
            if (rs.next())
            {
                cab = fillCab(rs);
            }
            return cab;
        }
        catch (SQLException e)
        {
            throw new MessageException("SQL Error in getCab", e);
        }
        finally
        {
            ConnectionHelper.closeConnection(c);
        }
    }

    /**
     * Loads every row of the cab table through fillCab, so each Cab is also cached in the current
     * transaction; an empty table gives an empty list.
     */
    public List getList()
    {
        ArrayList list = new ArrayList();
        Connection c = null;
        try
        {
            c = ConnectionHelper.getConnection();
            Statement s = c.createStatement();
            String select =
                    "SELECT * FROM cab";
            ResultSet rs = s.executeQuery(select);
            while (rs.next())
            {
                list.add(fillCab(rs));
            }
        }
        catch (SQLException e)
        {
            throw new MessageException("SQL Error in getList", e);
        }
        finally
        {
            ConnectionHelper.closeConnection(c);
        }
        return list;
    }

    /**
     * Writes position and fare id to the row whose name matches, storing NULL for a missing point
     * or fare. Zero rows updated, meaning no cab of that name, and any SQL error both surface as
     * MessageException, which updateItem catches to check for a fare conflict.
     */
    public void update(Cab cab)
    {
        Connection c = null;
        try
        {
            c = ConnectionHelper.getConnection();
            PreparedStatement s = c.prepareStatement(
                "UPDATE cab SET x = ?, y = ?, current_fare_id = ? WHERE name = ?");
            if (cab.getCurrentPoint() != null)
            {
                s.setDouble(1, cab.getCurrentPoint().getX());
                s.setDouble(2, cab.getCurrentPoint().getY());
            }
            else
            {
                s.setNull(1, Types.DOUBLE);
                s.setNull(2, Types.DOUBLE);
            }
            if (cab.getCurrentFare() != null)
            {
                s.setInt(3, cab.getCurrentFare().getFareId());
            }
            else
            {
                s.setNull(3, Types.INTEGER);
            }
            s.setString(4, cab.getName());
            int count = s.executeUpdate();
            if (count == 0)
            {
                throw new MessageException("Could not update cab");
            }
        }
        catch (SQLException e)
        {
            throw new MessageException("SQL Error in update", e);
        }
        finally
        {
            ConnectionHelper.closeConnection(c);
        }
    }

    /**
     * Builds a Cab from the current row and caches it in the transaction before setting the rest,
     * so getCab within the same transaction returns this object. wasNull must be checked right
     * after getInt, since getInt gives 0 for SQL NULL; a non-null id yields a Fare carrying only
     * that id. getDouble also gives 0 for NULL, so a cab with no stored position comes back at (0,
     * 0).
     */
    private static Cab fillCab(ResultSet rs) throws SQLException
    {
        DataServiceTransaction dtx =
                DataServiceTransaction.getCurrentDataServiceTransaction();
        Cab cab = new Cab();
        cab.setName(rs.getString("name"));
        if (dtx != null)
        {
            dtx.getAttributeMap().put("cab_name:"+cab.getName(), cab);
        }
        int fareId = rs.getInt("current_fare_id");
        if (!rs.wasNull())
        {
            cab.setCurrentFare(new Fare(fareId));
        }
        double x = rs.getDouble("x");
        double y = rs.getDouble("y");
        cab.setCurrentPoint(new Point(x, y));
        return cab;
    }

    /**
     * Finds a cab whose current_fare_id equals the fare's id, reading only the first row; returns
     * null when no cab holds it.
     */
    private Cab getCabWithFare(Fare fare)
    {
        Cab cab = null;
        Connection c = null;
        try
        {
            c = ConnectionHelper.getConnection();
            PreparedStatement s = c.prepareStatement(
                "SELECT * FROM cab WHERE current_fare_id = ?");
            s.setInt(1, fare.getFareId());
            ResultSet rs = s.executeQuery();
            if (rs.next())
            {
                cab = fillCab(rs);
            }
        }
        catch (SQLException e)
        {
            throw new MessageException("SQL Error in getCabWithFare", e);
        }
        finally
        {
            ConnectionHelper.closeConnection(c);
        }

        return cab;
    }
}
