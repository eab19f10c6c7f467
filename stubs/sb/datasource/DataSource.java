/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

import sb.server.SbDBConnection;
import sb.util.SbException;

/**
 * A named JDBC data source backed by a commons-dbcp pool. Connections handed out by
 * getConnection() are pooled; closing them returns them to the pool.
 */
public class DataSource {

	private final DataSourceInfo _info;
	private BasicDataSource _pool;
	/** The connection each thread's SbDBConnections hand out (their callers never close it). */
	private final ThreadLocal<Connection> _threadConnection = new ThreadLocal<Connection>();

	DataSource(DataSourceInfo info) {
		_info = info;
	}

	public String getName() {
		return _info.getName();
	}

	public DataSourceInfo getInfo() {
		return _info;
	}

	/** A pooled JDBC connection; the caller closes it. */
	public Connection getConnection() throws SbException {
		try {
			Connection c = pool().getConnection();
			if (c == null)
				throw new SbException("Data source '" + getName() + "' gave no connection");
			return c;
		} catch (SQLException e) {
			throw new SbException(e, "Could not connect to data source '" + getName() + "' (" + _info.getURL() + ")");
		}
	}

	/**
	 * The pooled connection that this thread's SbDBConnections hand out: the callers of
	 * getSbDBConnection().getConnection() never close it, so each thread keeps one open and
	 * takes a new one only when it was closed (by a caller, or by the pool as abandoned).
	 */
	public Connection getThreadConnection() throws SbException {
		Connection c = _threadConnection.get();
		try {
			if (c != null && !c.isClosed())
				return c;
		} catch (SQLException e) {
			// take a new one
		}
		c = getConnection();
		_threadConnection.set(c);
		return c;
	}

	/**
	 * An SbDBConnection on this data source. Its queries each take a pooled connection and
	 * give it back; its getConnection() is this thread's connection (getThreadConnection()).
	 */
	public SbDBConnection getSbDBConnection() {
		return new SbDBConnection(this);
	}

	private synchronized BasicDataSource pool() {
		if (_pool == null) {
			String name = getName();
			BasicDataSource p = new BasicDataSource();
			p.setDriverClassName(_info.getDriver());
			p.setUrl(_info.getURL());
			if (_info.getUser() != null)
				p.setUsername(_info.getUser());
			if (_info.getPassword() != null)
				p.setPassword(_info.getPassword());
			p.setMaxActive(50);
			p.setMaxIdle(8);
			p.setMaxWait(60000);
			if (_info.getDriver() != null && _info.getDriver().toLowerCase().indexOf("mysql") >= 0) {
				p.setValidationQuery("select 1");
				p.setTestOnBorrow(true);
			}
			// many callers never close the connection of getSbDBConnection().getConnection():
			// let the pool take back connections left unused for a long time when it runs short
			p.setRemoveAbandoned(true);
			p.setRemoveAbandonedTimeout(intSetting(name, "removeAbandonedTimeout", 300));
			_pool = p;
		}
		return _pool;
	}

	private static int intSetting(String name, String key, int dflt) {
		String v = DataSourceManager.setting(name, key, null);
		if (v != null) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				System.err.println("sb: data source '" + name + "': " + key + " is not a number: " + v);
			}
		}
		return dflt;
	}

	@Override
	public String toString() {
		return "DataSource " + _info;
	}
}
