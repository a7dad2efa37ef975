/*
 * Starts and stops a background thread that publishes random cell updates to a JMS topic once per
 * second. toggle flips a single static FeedThread reference that all JMSFeed instances share. The
 * thread looks up a topic connection factory and a topic through JNDI, then loops, wrapping a
 * FeedBody in an ObjectMessage on each pass, until its running flag is cleared or an exception
 * ends it.
 */
package samples.dashboard;

import java.io.Serializable;
import java.util.Properties;
import java.util.Random;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMS Feed Sample
 */
public class JMSFeed
{
    private static FeedThread thread;
    
    public void toggle(){
        // A null reference means no feed is active. Stopping only clears the flag and drops the
        // reference, so the old thread can still finish its current sleep while a new toggle
        // starts another thread.
        if (thread == null){
            // Start feed generation.
            thread = new FeedThread();
            thread.start();
        }else{
            // Stop feed generation.
            thread.running = false;
            thread = null;
        }
    }
    
    /**
     * FeedThread generates random test data and sends it to the JMS Topic.
     */
    public static class FeedThread extends Thread
    {
        /**
         * The flag is volatile so that a change made by the thread calling toggle is seen by the
         * loop in run.
         */
        public volatile boolean running = true;
    
        public void run(){
           String _providerurl = "127.0.0.1:2907";
           String _ctxtFactory = "jrun.naming.JRunContextFactory";
        
          TopicConnection connection = null;
          try {
              // Get JNDI Context.
              Properties p = new Properties();
              p.put(Context.PROVIDER_URL, _providerurl);
              p.put(Context.INITIAL_CONTEXT_FACTORY, _ctxtFactory);
              p.put(Context.SECURITY_PRINCIPAL, "admin");
              p.put(Context.SECURITY_CREDENTIALS, "admin");
              
              Context context = new InitialContext(p);
              
              // Lookup JMS Connection Factory.
              TopicConnectionFactory factory = (TopicConnectionFactory)context.lookup("jms/flex/TopicConnectionFactory");
              
              connection = factory.createTopicConnection();
              // The session is not transacted, and messages are acknowledged automatically.
              TopicSession pubSession = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
              
              // Lookup JMS Topic.
              Topic topic = (Topic)context.lookup("jms/topic/flex/dashboard_feed");
              TopicPublisher publisher = pubSession.createPublisher(topic);             
            
              // Send a message to the JMS Topic every second until stopped.
              Random random = new Random();

              while(running){
                // Each message carries a value from 0 to 9999 at a row from 0 to 19 and a column
                // from 0 to 9.
                int value = random.nextInt(10000);
                int row = random.nextInt(20);
                int col = random.nextInt(10);
                
                ObjectMessage message = pubSession.createObjectMessage();  
                
                message.setObject(new FeedBody(value, row, col));
              
                // Messages are sent with persistent delivery, priority 4 and a time-to-live of
                // 300000 ms, which is five minutes.
                publisher.publish(message, DeliveryMode.PERSISTENT, 4, 300000);
                Thread.sleep(1000);
              }      
              
          } catch (InterruptedException e) {
              e.printStackTrace();
          } catch (NamingException e) {
              e.printStackTrace();
          } catch (JMSException e) {
              e.printStackTrace();
          } finally {
              // Closing the connection also closes its session and publisher.
              try { if (connection != null) connection.close(); } catch (JMSException e) { e.printStackTrace(); }
         }
        }
    }
    
    /**
     * FeedBody is the body of the JMS message.
     */
    public static class FeedBody implements Serializable{
        
        public FeedBody(int value, int row, int col){
            this.value = value;
            this.row = row;
            this.col = col;
        }
        
        public int value;
        public int row;
        public int col;
    } 
}
