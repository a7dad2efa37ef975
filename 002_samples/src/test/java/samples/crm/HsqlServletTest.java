/*
 * Checks that starting the web app under an embedded Jetty server leaves behind a
 * hibernate.cfg.xml with the crm mappings and an HSQLDB file URL under the app's own folder. Each
 * test deletes the old config first, so the file that start reads back after the server stops can
 * only come from that run. The second test copies the servlet, a mapping and web.xml into a folder
 * whose name holds a space and expects that space in the URL as is.
 */
package samples.crm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

class HsqlServletTest
{
    @Test
    void startingTheWebAppWritesTheHibernateConfig() throws Exception
    {
        Path cfg = Path.of("target/classes/hibernate.cfg.xml");
        // Without this delete, a file left from an earlier run could pass the asserts; with it, a
        // run that writes nothing makes Files.readString in start throw.
        Files.deleteIfExists(cfg);
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading lets the web app take its classes from the test's class path, which
        // includes target/classes, the folder where the config is expected.
        app.setParentLoaderPriority(true);
        String xml = start(app, cfg);
        assertTrue(xml.contains("<mapping resource=\"samples/crm/Company.hbm.xml\"/>"), xml);
        assertTrue(xml.contains("<mapping resource=\"samples/crm/Employee.hbm.xml\"/>"), xml);
        // The trailing "<" pins the end of the URL, so the path must end right at
        // target/db/crm/crm with nothing appended.
        assertTrue(xml.contains("jdbc:hsqldb:file:" + Path.of("target/db/crm/crm").toAbsolutePath() + "<"), xml);
    }

    @Test
    void aFolderNameWithASpaceIsUsedUnescaped() throws Exception
    {
        Path classes = Path.of("target/web app/WEB-INF/classes");
        Files.createDirectories(classes.resolve("samples/crm"));
        for (String file : new String[] {"samples/crm/HsqlServlet.class", "samples/crm/Company.hbm.xml"})
        {
            Files.copy(Path.of("target/classes", file), classes.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        // resolveSibling puts web.xml beside classes, in WEB-INF.
        Files.copy(Path.of("src/main/webapp/WEB-INF/web.xml"), classes.resolveSibling("web.xml"), StandardCopyOption.REPLACE_EXISTING);
        Path cfg = classes.resolve("hibernate.cfg.xml");
        Files.deleteIfExists(cfg);
        // HsqlServlet loads from the copy, as a web app's own classes come first
        String xml = start(new WebAppContext("target/web app", "/"), cfg);
        // The expected path keeps "web app" with a plain space, so an escaped form such as %20
        // fails the check.
        assertTrue(xml.contains("jdbc:hsqldb:file:" + Path.of("target/web app/WEB-INF/db/crm/crm").toAbsolutePath() + "<"), xml);
    }

    static String start(WebAppContext app, Path cfg) throws Exception
    {
        // Port 0 lets the system pick any free port. The server is stopped as soon as it has
        // started, so the file must already be written by the end of start.
        Server server = new Server(0);
        server.setHandler(app);
        server.start();
        server.stop();
        return Files.readString(cfg);
    }
}
