package belroria.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SqlUtilities {

	/** Close whichever of the three is not null; errors on close are ignored. */
	public static void releaseResources(ResultSet rs, Statement st, Connection conn) {
		// Each close has its own try, so a failure closing one still lets the others close.
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
		}
		try {
			if (st != null)
				st.close();
		} catch (Exception e) {
		}
		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
		}
	}
}
