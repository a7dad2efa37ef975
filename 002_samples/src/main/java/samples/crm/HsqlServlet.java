/*
 * Finds where the Company mapping resource sits on the classpath, derives the classes directory
 * from that location, and writes a hibernate.cfg.xml there at servlet start-up. The generated file
 * points Hibernate's connection URL at an HSQLDB file database located beside the classes
 * directory, and it maps the Company and Employee resources. All of the work happens in init; any
 * failure is printed and swallowed, so the servlet still starts.
 */
package samples.crm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hsqldb.Server;

/**
 * Writes out the hibernate.cfg.xml matching the WEB-INF/classes directory
 * when the servlet is initialized.
 */
public class HsqlServlet extends HttpServlet
{
    private Server server;
    public void init(ServletConfig servletConfig) throws ServletException
    {
    		super.init(servletConfig); 
		File f = null;
		PrintWriter pw = null;
		try {
			// If the resource is not found, getResource returns null and the toString call throws;
			// the catch-all below handles it.
			String cfgPath = getClass().getClassLoader().getResource("samples/crm/Company.hbm.xml").toString();
			// drop the leading "file:" prefix, decoding escapes such as %20, and the trailing samples/crm/... sequence
			cfgPath = new URI(cfgPath).getPath();
			// For example, /app/WEB-INF/classes/samples/crm/Company.hbm.xml is cut to
			// /app/WEB-INF/classes/, which gives /app/WEB-INF/classes/hibernate.cfg.xml; a path
			// without the marker makes indexOf return -1 and substring throw.
			String classesDir = cfgPath.substring(0, cfgPath.indexOf("samples/crm/Company"));
			//make the new file path
			cfgPath=classesDir + "hibernate.cfg.xml";
			System.err.println("hibernate.cfg.xml: " + cfgPath);
			// The "file:" prefix is added back so that the JDBC URL below becomes
			// jdbc:hsqldb:file:..., which selects HSQLDB's file-based mode.
			String db = "file:" + new URI(getClass().getClassLoader().getResource("samples/crm/Company.hbm.xml").toString()).getPath();
			// Cutting before "classes/" goes one level higher than the config file, so the example
			// path gives file:/app/WEB-INF/db/crm/crm.
			db = db.substring(0, db.indexOf("classes/samples/crm/Company"));
			db=db+"db/crm/crm";
			System.err.println("db: " + db);
			f = new File(cfgPath);
			
	    	// write out the file			
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f)));
			pw.println("<?xml version='1.0' encoding='utf-8'?>");
			pw.println("<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\" \"http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd\">");
			pw.println("<hibernate-configuration>");
			pw.println("  <session-factory>");
			pw.println("    <!-- Database connection settings -->");
			pw.println("    <property name=\"connection.driver_class\">org.hsqldb.jdbcDriver</property>");
			pw.println("    <!-- update this for your server unless HsqlServlet is defined in web.xml -->");
			pw.println("    <property name=\"connection.url\">jdbc:hsqldb:" + db + "</property>");
			pw.println("    <property name=\"connection.username\">sa</property>");
			pw.println("    <property name=\"connection.password\"></property>");
			pw.println("    <!-- JDBC connection pool (use the built-in) -->");
			pw.println("    <property name=\"connection.pool_size\">1</property>");
			pw.println("    <!-- Enable Hibernate's automatic session context management -->");
			pw.println("    <property name=\"current_session_context_class\">thread</property>");
			pw.println("    <!-- SQL dialect -->");
			pw.println("    <property name=\"dialect\">org.hibernate.dialect.HSQLDialect</property>");
			pw.println("    <!-- Echo all executed SQL to stdout -->");
			pw.println("    <property name=\"show_sql\">true</property>");
			pw.println("    <!-- Drop and re-create the database schema on startup -->");
			pw.println("    <!-- <property name=\"hbm2ddl.auto\">create</property> -->");
	    pw.println("");
			pw.println("    <mapping resource=\"samples/crm/Company.hbm.xml\"/>");
			pw.println("    <mapping resource=\"samples/crm/Employee.hbm.xml\"/>");
	    pw.println("");
	    pw.println("</session-factory>");
			pw.println("</hibernate-configuration>");
			
		} catch (Throwable t) {
			// Every error, including a missing resource or an I/O problem, ends up here, so init
			// returns normally and may leave no file or only part of one.
			t.printStackTrace();
		} finally {
			// Closing flushes the buffered text. PrintWriter does not throw on write errors, so a
			// failed write is not reported here.
			try { if (pw != null) pw.close(); } catch (Exception ee) { }
		}
		
    }
    public void service(HttpServletRequest req, HttpServletResponse res) {
    		
    }
    public void destroy()
    {
    		
    }
}
