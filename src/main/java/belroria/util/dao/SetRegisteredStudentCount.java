/*
 * Fills in student_count for each CM_STUDENT_STATS row that still has 0. For each such row, it
 * counts the HA_USER rows, under the same subscriber's HA_ADMIN rows, that were created on or
 * before the row's begin_date. Three pooled connections are used: one streams the outer select,
 * one runs the per-row count, and one runs the update, so the outer result set stays open while
 * the others execute. Exceptions are printed, and the number of rows updated so far is returned.
 */
package belroria.util.dao;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SetRegisteredStudentCount {
	
	private static String SELECT_CM_STUDENT_STATS_SQL =
		"select subscriber_id, begin_date from CM_STUDENT_STATS where student_count = 0 order by subscriber_id asc";
	
	private static String SELECT_STUDENT_COUNT_SQL =
		"select count(u.uid) as student_count from HA_USER u, HA_ADMIN a " +
		"where a.subscriber_id = ? and u.admin_id = a.aid and u.date_created <= ? " +
		"group by a.subscriber_id";
	
	private static String UPDATE_CM_STUDENT_STATS_SQL = 
		"update CM_STUDENT_STATS set student_count = ? where subscriber_id = ? and begin_date = ?";
	
	public int setStudentCount() throws Exception {
		Connection conn = null;
		Connection conn2 = null;
		Connection conn3 = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		ResultSet rs = null;
		ResultSet rs3 = null;
		int setCount=0;
		try {
			conn = HMConnectionPool.getConnection();
			conn2 = HMConnectionPool.getConnection();
			conn3 = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SELECT_CM_STUDENT_STATS_SQL);
			ps2 = conn2.prepareStatement(UPDATE_CM_STUDENT_STATS_SQL);
			ps3 = conn3.prepareStatement(SELECT_STUDENT_COUNT_SQL);
			rs = ps.executeQuery();
			while(rs.next()) {
				String subscriberId = rs.getString("subscriber_id");
				Date date = rs.getDate("begin_date");
				
				System.out.println("+++ date: " + date.getTime());
				
				ps3.setString(1, subscriberId);
				ps3.setDate(2, date);
				rs3 = ps3.executeQuery();
				
				
				// Because of the group by, a subscriber with no matching users yields no row, so
				// its stats row stays at 0 and is not counted.
				if(rs3.next()) {
					int studentCount = rs3.getInt("student_count");
					
					System.out.println("+++ student_count: " + studentCount);
					
					ps2.setInt(1, studentCount);
					ps2.setString(2, subscriberId);
					ps2.setDate(3, date);
					ps2.executeUpdate();
					setCount++;
					ps2.clearParameters();
				}
				// The per-row result set is handed to releaseResources before the next iteration
				// reuses ps3.
				SqlUtilities.releaseResources(rs3, null, null);
				ps3.clearParameters();
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// Resources are released in the reverse order they were opened.
			SqlUtilities.releaseResources(null, ps3, conn3);
			SqlUtilities.releaseResources(null, ps2, conn2);
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		
		return setCount;		
	}
	
	/**
	 * The program exits with status 0 after printing the count, or 1 if setStudentCount throws.
	 */
	public static void main(String[] args) {
		try {
			SetRegisteredStudentCount fup = new SetRegisteredStudentCount();
			int setCount = fup.setStudentCount();
			System.out.println("+++ setCount: " + setCount);
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		System.exit(0);		
	}
}
