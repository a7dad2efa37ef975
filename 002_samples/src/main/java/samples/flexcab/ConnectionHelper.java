package samples.flexcab;

import flex.messaging.MessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JDBC for the samples' in-process HSQLDB databases, "flexcab" and "crm". The URL of a database
 * is the system property samples.NAME.url, by default jdbc:hsqldb:mem:NAME. Its first connection
 * in this JVM creates the tables that the resource samples/NAME/schema.sql declares.
 */
public class ConnectionHelper
{
	/** Reads the current row of a result. */
	public interface Row<T>
	{
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * Names whose schema has already run in this JVM; it is read and changed only inside the
	 * synchronized getConnection.
	 */
	private static final Set<String> created = new HashSet<>();

	public static Connection getConnection() throws SQLException
	{
		return getConnection("flexcab");
	}

	public static synchronized Connection getConnection(String database) throws SQLException
	{
		// Connects as SA with an empty password.
		Connection c = DriverManager.getConnection(
			System.getProperty("samples." + database + ".url", "jdbc:hsqldb:mem:" + database), "SA", "");
		// The name is recorded before the schema runs, so a failing schema is not run again by a
		// later call.
		if (created.add(database))
		{
			try (InputStream in = ConnectionHelper.class.getResourceAsStream("/samples/" + database + "/schema.sql"))
			{
				// Statements are split at every ';', so no statement in the schema may contain a
				// semicolon inside a literal.
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";"))
				{
					if (!sql.isBlank())
						c.createStatement().execute(sql);
				}
			}
			catch (IOException e)
			{
				throw new SQLException("Cannot read the schema of " + database, e);
			}
		}
		return c;
	}

	public static void closeConnection(Connection c)
	{
		// Accepts null, and ignores errors on close.
		try
		{
			if (c != null)
				c.close();
		}
		catch (SQLException e)
		{
		}
	}

	/** The rows that the query with these parameters selects. */
	public static <T> List<T> query(String database, String sql, Row<T> row, Object... params)
	{
		Connection c = null;
		try
		{
			c = getConnection(database);
			// All rows are read into the list before finally closes the connection.
			ResultSet rs = prepare(c, sql, params, false).executeQuery();
			List<T> list = new ArrayList<>();
			while (rs.next())
				list.add(row.read(rs));
			return list;
		}
		catch (SQLException e)
		{
			// SQLException is rethrown as an unchecked MessageException.
			throw new MessageException("SQL Error in query", e);
		}
		finally
		{
			closeConnection(c);
		}
	}

	/** Runs an INSERT, UPDATE or DELETE with these parameters; returns the count of rows. */
	public static int execute(String database, String sql, Object... params)
	{
		return run(database, sql, params, false);
	}

	/** Runs an INSERT with these parameters; returns the key that the row was given. */
	public static int insert(String database, String sql, Object... params)
	{
		return run(database, sql, params, true);
	}

	private static int run(String database, String sql, Object[] params, boolean key)
	{
		Connection c = null;
		try
		{
			c = getConnection(database);
			PreparedStatement s = prepare(c, sql, params, key);
			int count = s.executeUpdate();
			if (!key)
				return count;
			// Takes the first column of the first generated-key row as the new id.
			ResultSet rs = s.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		}
		catch (SQLException e)
		{
			throw new MessageException("SQL Error in update", e);
		}
		finally
		{
			closeConnection(c);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params, boolean key) throws SQLException
	{
		PreparedStatement s = c.prepareStatement(sql, key ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		// JDBC parameters are numbered from 1, in the order given.
		for (int i = 0; i < params.length; i++)
			s.setObject(i + 1, params[i]);
		return s;
	}
}
