// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A transaction of the current thread. It collects the updates and fill refreshes that its
 * commit pushes to the clients; here commit prints them and returns them.
 */
public class DataServiceTransaction
{
    private static final ThreadLocal<DataServiceTransaction> current = new ThreadLocal<>();

    private final DataServiceTransaction outer = current.get();
    private final Map attributes = new HashMap();
    private final List<String> pushes = new ArrayList<>();

    /** Starts a transaction on this thread; its commit makes the one it began in current again. */
    public static DataServiceTransaction begin(boolean useJTA)
    {
        DataServiceTransaction dtx = new DataServiceTransaction();
        current.set(dtx);
        return dtx;
    }

    public static DataServiceTransaction getCurrentDataServiceTransaction()
    {
        return current.get();
    }

    public Map getAttributeMap()
    {
        return attributes;
    }

    public void refreshFill(String destination, List fillParameters)
    {
        pushes.add("refreshFill " + destination + " " + fillParameters);
    }

    public void updateItem(String destination, Object newVersion, Object previousVersion, String[] changes)
    {
        pushes.add("updateItem " + destination + " " + newVersion + " " + Arrays.toString(changes));
    }

    public List<String> commit()
    {
        current.set(outer);
        for (String push : pushes)
            System.out.println("  push: " + push);
        return pushes;
    }
}
