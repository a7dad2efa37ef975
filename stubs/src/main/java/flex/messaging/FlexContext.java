// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.messaging;

/** The session of the client whose call the current thread serves, set by the host. */
public class FlexContext
{
    private static final ThreadLocal<FlexSession> session = new ThreadLocal<>();

    public static FlexSession getFlexSession()
    {
        return session.get();
    }

    public static void setFlexSession(FlexSession flexSession)
    {
        session.set(flexSession);
    }
}
