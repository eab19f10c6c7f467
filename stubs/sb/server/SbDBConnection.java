/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.datasource.DataSource;
import sb.util.SbException;

/**
 * Runs SQL for record sets and queries. Made either around a given JDBC connection (which it
 * uses and never closes) or by DataSource.getSbDBConnection(), in which case each statement
 * takes a pooled connection and returns it when done, and getConnection() is the thread's own.
 */
public class SbDBConnection {

	private final DataSource _source;
	private Connection _connection;

	public SbDBConnection(Connection connection) {
		_source = null;
		_connection = connection;
	}

	/** Made by DataSource.getSbDBConnection(). */
	public SbDBConnection(DataSource source) {
		_source = source;
	}

	/**
	 * The JDBC connection: the wrapped one, or for a connection made from a data source the
	 * calling thread's connection of that source, which the callers never close.
	 */
	public synchronized Connection getConnection() throws SbException {
		if (_source != null)
			return _source.getThreadConnection();
		return _connection;
	}

	/** Runs a SELECT and holds all of its rows. */
	public SbRecordSet createRecordSet(String name, String sql) throws SbException {
		return createRecordSet(name, sql, 0);
	}

	/** Runs a SELECT and holds at most maxRows of its rows (all when maxRows <= 0). */
	public SbRecordSet createRecordSet(String name, String sql, int maxRows) throws SbException {
		Connection c = borrow();
		Statement st = null;
		ResultSet rs = null;
		try {
			st = c.createStatement();
			if (maxRows > 0)
				st.setMaxRows(maxRows);
			rs = st.executeQuery(sql);
			SbRecordSet result = new SbRecordSetFromResultSet(rs, name, maxRows);
			result.getInfo().setSourceSQL(sql);
			return result;
		} catch (SQLException e) {
			throw new SbException(e, "Error running query: " + sql);
		} finally {
			close(rs, st);
			giveBack(c);
		}
	}

	public SbQuery createQuery(String name) {
		return new SbQuery(this, name, null);
	}

	public SbQuery createQuery(String name, String sql) {
		return new SbQuery(this, name, sql);
	}

	/** A connection for one statement: the wrapped one, or a pooled one from the data source. */
	Connection borrow() throws SbException {
		if (_source == null) {
			if (_connection == null)
				throw new SbException("SbDBConnection has no JDBC connection");
			return _connection;
		}
		return _source.getConnection();
	}

	/** Returns a connection taken by borrow() to the pool (the wrapped connection stays open). */
	void giveBack(Connection c) {
		if (_source != null && c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				System.err.println("sb: could not close connection: " + e);
			}
		}
	}

	static void close(ResultSet rs, Statement st) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			// nothing left to do
		}
		try {
			if (st != null)
				st.close();
		} catch (SQLException e) {
			// nothing left to do
		}
	}
}
