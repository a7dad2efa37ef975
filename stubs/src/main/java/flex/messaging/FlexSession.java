// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A client session: creating one notifies the created listeners, invalidate the destroyed ones. */
public class FlexSession
{
    private static final List<FlexSessionListener> createdListeners = new CopyOnWriteArrayList<>();
    private final List<FlexSessionListener> destroyedListeners = new CopyOnWriteArrayList<>();

    public FlexSession()
    {
        for (FlexSessionListener listener : createdListeners)
            listener.sessionCreated(this);
    }

    public static void addSessionCreatedListener(FlexSessionListener listener)
    {
        createdListeners.add(listener);
    }

    public void addSessionDestroyedListener(FlexSessionListener listener)
    {
        destroyedListeners.add(listener);
    }

    public void invalidate()
    {
        for (FlexSessionListener listener : destroyedListeners)
            listener.sessionDestroyed(this);
    }
}
