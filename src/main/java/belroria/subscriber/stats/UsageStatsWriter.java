/*
 * Selects subscriber ids and regenerates each one's usage reports when they are stale, all from
 * the constructor on one shared connection. main reads the -server and -only_new options and runs
 * the constructor.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class UsageStatsWriter {
	Logger _logger = LoggerFactory.getLogger(UsageStatsWriter.class);

	public UsageStatsWriter(String server, boolean onlyNew) throws Exception {
		
		String sql = "";
		// Without onlyNew every active, unexpired subscriber is picked; with it only subscribers
		// that have solution stats entries in the last day, excluding ids beginning with
		// "encarta".
		if (!onlyNew)
			sql = "SELECT ID FROM SUBSCRIBERS WHERE STATUS = 'A' AND DATE_EXPIRE > now() ORDER BY ID";
		else
			sql = "select distinct s.ID" +
				"\tfrom SUBSCRIBERS s, STATS_SOLUTIONS ss" +
				"  where  s.ID = ss.USERID" +
				"  and s.ID not like 'encarta%'" +
				"  and  ss.ENTRY_DATE > DATE_ADD(now(), INTERVAL -1 DAY)" +
				"  order by s.ID";

		System.currentTimeMillis();

		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String id = null;
				id = rs.getString("id");
				
				UsageStatsReport usr = new UsageStatsReport(id);
				// The first subscriber whose generation throws ends the loop, and the exception
				// propagates after the connection is closed.
				usr.generateReportsIfNeeded(conn);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception e2) {
			}
		}
	}

	public static void main(String[] as) {
		try {
			SbUtilities.addOptions(as);
			

			String server = SbUtilities.getOption(
					"http://localhost:8081", "-server");
			boolean onlyNew = SbUtilities.getBoolean(SbUtilities.getOption("false", "-only_new"));

			System.out.println("Writing User Usage Reports (server=" + server + ")");
			
			new UsageStatsWriter(server,onlyNew);

			System.out.println("Complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exits with status 0 whether or not an exception was printed.
		System.exit(0);
	}

}
