// Stand-in for the application server's JNDI naming: hands on to ActiveMQ 5 with an in-VM,
// non-persistent broker and binds the two names that samples.dashboard.JMSFeed looks up.
package jrun.naming;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.List;
import javax.naming.Context;
import javax.naming.NamingException;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class JRunContextFactory extends ActiveMQInitialContextFactory
{
    public Context getInitialContext(Hashtable environment) throws NamingException
    {
        Hashtable env = new Hashtable(environment);
        env.put(Context.PROVIDER_URL, "vm://flex?broker.persistent=false&broker.useJmx=false");
        env.put("connectionFactoryNames", "jms/flex/TopicConnectionFactory");
        env.put("topic.jms/topic/flex/dashboard_feed", "flex.dashboard_feed");
        return super.getInitialContext(env);
    }

    /** FeedBody travels in ObjectMessages, so its package is trusted to be read back. */
    protected ActiveMQConnectionFactory createConnectionFactory(String name, Hashtable environment) throws URISyntaxException
    {
        ActiveMQConnectionFactory factory = super.createConnectionFactory(name, environment);
        factory.setTrustedPackages(List.of("samples.dashboard"));
        return factory;
    }
}
