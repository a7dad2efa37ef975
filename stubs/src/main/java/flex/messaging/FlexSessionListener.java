// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.messaging;

public interface FlexSessionListener
{
    void sessionCreated(FlexSession session);

    void sessionDestroyed(FlexSession session);
}
