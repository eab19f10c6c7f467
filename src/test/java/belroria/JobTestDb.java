package belroria;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Rows for the job tests: statements and one-value queries on the database of the settings. */
public class JobTestDb {

	public static Connection connection() throws Exception {
		return BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
	}

	/**
	 * All statements share one connection and run in order. The first one that fails throws, and
	 * the rest are skipped. The connection is closed either way.
	 */
	public static void update(String... sql) throws Exception {
		Connection conn = connection();
		try {
			Statement st = conn.createStatement();
			for (String s : sql)
				st.executeUpdate(s);
		} finally {
			conn.close();
		}
	}

	/** Load the solution folders under folder through the loader, as BelroRiaDatabaseLoader's main does. */
	public static void load(java.io.File folder) throws Exception {
		// Each call opens its own connection, so rows written by update are committed before load
		// or query reads them only if the data source autocommits.
		Connection conn = connection();
		try {
			new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(), true).parseDirectory(conn, folder.getPath());
		} finally {
			conn.close();
		}
	}

	/** the first column of the first row, or null */
	public static String query(String sql) throws Exception {
		Connection conn = connection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			// A query that returns no rows gives null, not an empty string.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}
}
