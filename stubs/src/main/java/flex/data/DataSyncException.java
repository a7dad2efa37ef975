// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.data;

import java.util.List;

/** A conflict: the item as the server now holds it goes back to the client. */
public class DataSyncException extends RuntimeException
{
    private final Object serverObject;

    public DataSyncException(Object serverObject, List propertyNames)
    {
        super("Conflict on " + propertyNames);
        this.serverObject = serverObject;
    }

    public Object getServerObject()
    {
        return serverObject;
    }
}
