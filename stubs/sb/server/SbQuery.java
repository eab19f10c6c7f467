/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetByRow;
import sb.client.data.SbRecordSetFromResultSet;
import sb.util.SbException;

/** A named statement runner made by SbDBConnection.createQuery. */
public class SbQuery {

	private final SbDBConnection _connection;
	private final String _name;
	private final String _sql;

	SbQuery(SbDBConnection connection, String name, String sql) {
		_connection = connection;
		_name = name;
		_sql = sql;
	}

	/** Runs an update or DDL statement; the number of rows changed. */
	public int executeUpdate(String sql) throws SbException {
		Connection c = _connection.borrow();
		Statement st = null;
		try {
			st = c.createStatement();
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw new SbException(e, "Error running statement: " + sql);
		} finally {
			SbDBConnection.close(null, st);
			_connection.giveBack(c);
		}
	}

	/**
	 * Runs the SQL given to createQuery. For a SELECT, its rows; for any other statement
	 * (callers also pass INSERT/UPDATE here), an empty record set.
	 */
	public SbRecordSet executeQuery() throws SbException {
		if (_sql == null || _sql.trim().length() == 0)
			throw new SbException("Query '" + _name + "' has no SQL to run");
		Connection c = _connection.borrow();
		Statement st = null;
		ResultSet rs = null;
		try {
			st = c.createStatement();
			SbRecordSet result;
			if (st.execute(_sql)) {
				rs = st.getResultSet();
				result = new SbRecordSetFromResultSet(rs, _name);
			} else {
				result = new SbRecordSetByRow(_name);
			}
			result.getInfo().setSourceSQL(_sql);
			return result;
		} catch (SQLException e) {
			throw new SbException(e, "Error running query: " + _sql);
		} finally {
			SbDBConnection.close(rs, st);
			_connection.giveBack(c);
		}
	}
}
