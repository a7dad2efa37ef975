package samples.crm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

class HsqlServletTest
{
    @Test
    void startingTheWebAppWritesTheHibernateConfig() throws Exception
    {
        Path cfg = Path.of("target/classes/hibernate.cfg.xml");
        Files.deleteIfExists(cfg);
        Server server = new Server(0);
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
        server.stop();
        String xml = Files.readString(cfg);
        assertTrue(xml.contains("<mapping resource=\"samples/crm/Company.hbm.xml\"/>"), xml);
        assertTrue(xml.contains("<mapping resource=\"samples/crm/Employee.hbm.xml\"/>"), xml);
        assertTrue(xml.contains("jdbc:hsqldb:file:" + Path.of("target/db/crm/crm").toAbsolutePath() + "<"), xml);
    }
}
