/*
 * Subscribes to the dashboard topic through JNDI names resolved by the named naming factory,
 * toggles a JMSFeed on and checks two received bodies, then toggles it off and checks that the
 * topic falls silent.
 */
package samples.dashboard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.apache.activemq.broker.BrokerRegistry;
import org.junit.jupiter.api.Test;

class JMSFeedTest
{
    @Test
    void toggleStartsAndStopsTheFeed() throws Exception
    {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
        Context context = new InitialContext(p);
        TopicConnection connection = ((TopicConnectionFactory) context.lookup("jms/flex/TopicConnectionFactory")).createTopicConnection();
        TopicSubscriber subscriber = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE)
                .createSubscriber((Topic) context.lookup("jms/topic/flex/dashboard_feed"));
        // Messages are delivered to the subscriber only once the connection is started, so this
        // comes before the feed is toggled on.
        connection.start();
        JMSFeed feed = new JMSFeed();
        feed.toggle();
        for (int i = 0; i < 2; i++)
        {
            JMSFeed.FeedBody body = (JMSFeed.FeedBody) ((ObjectMessage) subscriber.receive(10000)).getObject();
            // Expected ranges: value in 0 to 9999, row in 0 to 19, col in 0 to 9.
            assertTrue(body.value >= 0 && body.value < 10000 && body.row >= 0 && body.row < 20 && body.col >= 0 && body.col < 10);
        }
        feed.toggle();
        // The pause lets messages still in flight arrive, the loop drains them, and a further 2.5
        // seconds with nothing received shows the feed has stopped.
        Thread.sleep(1500);
        while (subscriber.receiveNoWait() != null)
            ;
        assertNull(subscriber.receive(2500));
        // Only the test's own connection is expected to remain a client of the broker named "flex"
        // once the feed is off.
        assertEquals(1, BrokerRegistry.getInstance().lookup("flex").getBroker().getClients().length);
        connection.close();
    }
}
