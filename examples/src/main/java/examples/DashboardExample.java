/*
 * Uses the same JNDI names as the dashboard feed, so the subscriber hears what the feed publishes.
 * The subscriber is created and its connection started before the feed is toggled on, so early
 * messages reach it. Each receive waits up to ten seconds, and System.exit ends any threads still
 * running.
 */
package examples;

import java.util.Properties;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import samples.dashboard.JMSFeed;

/**
 * Toggles the dashboard feed on, subscribes to its topic through the same JNDI names, prints a few
 * FeedBody values and toggles the feed off.
 */
public class DashboardExample
{
    public static void main(String[] args) throws Exception
    {
        Properties p = new Properties();
        // The initial context factory is chosen by class name, and the lookups below resolve
        // through it.
        p.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
        Context context = new InitialContext(p);
        TopicConnection connection = ((TopicConnectionFactory) context.lookup("jms/flex/TopicConnectionFactory")).createTopicConnection();
        TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        TopicSubscriber subscriber = session.createSubscriber((Topic) context.lookup("jms/topic/flex/dashboard_feed"));
        // Delivery starts only after this call, and the call comes before the toggle.
        connection.start();
        JMSFeed feed = new JMSFeed();
        feed.toggle();
        for (int i = 0; i < 3; i++)
        {
            JMSFeed.FeedBody body = (JMSFeed.FeedBody) ((ObjectMessage) subscriber.receive(10000)).getObject();
            System.out.println("value " + body.value + " at row " + body.row + ", column " + body.col);
        }
        // The second toggle stops the feed before the connection is closed.
        feed.toggle();
        connection.close();
        System.out.println("feed stopped");
        System.exit(0);
    }
}
