/*
 * Backfills the user program link on HA_TEST rows whose user_prog_id is null, run as a standalone
 * batch through main. For each such test it queries CM_USER_PROGRAM for the same user and test
 * definition, newest first, and writes the id of the first program created no later than the test.
 * Three pooled connections are held at once: the first keeps the outer HA_TEST cursor open while
 * the second runs the updates and the third runs the per-test program lookups. Progress and misses
 * are printed to standard output.
 */
package belroria.util.dao;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FixHaTestUserProg {

    private static String SELECT_HA_TEST_SQL = "select test_id, test_def_id, create_time, user_id from HA_TEST where user_prog_id is null order by test_id asc";
    private static String UPDATE_HA_TEST_SQL = "update HA_TEST set user_prog_id = ? where test_id = ?";
    private static String SELECT_USER_PROG_SQL = "select id, create_date from CM_USER_PROGRAM where test_def_id = ? and user_id = ? order by create_date desc";

    /**
     * Returns how many tests were linked; each linked test counts once, whatever the update count.
     * On an exception the stack trace is printed and the count reached so far is returned.
     */
    public int fixUserProg() throws Exception {
        Connection conn = null, conn2 = null, conn3 = null;
        PreparedStatement ps = null, ps2 = null, ps3 = null;
        ResultSet rs = null, rs3 = null;
        int fixCount = 0;
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        try {
            conn = HMConnectionPool.getConnection();
            conn2 = HMConnectionPool.getConnection();
            conn3 = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SELECT_HA_TEST_SQL);
            ps2 = conn2.prepareStatement(UPDATE_HA_TEST_SQL);
            ps3 = conn3.prepareStatement(SELECT_USER_PROG_SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                int testId = rs.getInt("test_id");
                int testDefId = rs.getInt("test_def_id");
                long cTime = rs.getTimestamp("create_time").getTime();
                System.out.println("+++ cTime: " + cTime);
                Date createTime = new Date(cTime);
                int userId = rs.getInt("user_id");

                ps3.setInt(1, testDefId);
                ps3.setInt(2, userId);
                rs3 = ps3.executeQuery();
                boolean found = false;
                System.out.println("+++ create_time: " + df.format(createTime));
                boolean empty = true;
                // Example: a test created at time T, with programs created at T+1h, T-30m and
                // T-2h. The newest, T+1h, is skipped as later than the test, and the loop stops at
                // T-30m, so the closest earlier program wins.
                while (rs3.next()) {
                    empty = false;
                    int userProgId = rs3.getInt("id");
                    long cDate = rs3.getTimestamp("create_date").getTime();
                    System.out.println("+++ cDate: " + cDate);
                    Date createDate = new Date(cDate);
                    System.out.println("+++ create_date: " + df.format(createDate));
                    // A program created at exactly the test time is not after it, so it is
                    // accepted.
                    if (createDate.after(createTime)) {
                        continue;
                    }
                    ps2.setInt(1, userProgId);
                    ps2.setInt(2, testId);
                    int count = ps2.executeUpdate();
                    System.out.println(String.format("+++ found user prog for testId: %d, userId: %d, testDefId: %d, updated %d records", testId, userId, testDefId, count));
                    found = true;
                    ++fixCount;
                    ps2.clearParameters();
                    break;
                }
                // Programs exist for this user and test definition, but all were created after the
                // test.
                if (!found && !empty) {
                    System.out.println(String.format("+++ no match found for testId: %d, userId: %d, testDefId: %d", testId, userId, testDefId));
                }
                if (!found && empty) {
                    System.out.println("*** no CM_USER_PROGRAM data found for: " + ps3.toString());
                }
                // The inner result set is released on every pass so that per-test cursors do not
                // stay open across the loop. The statement and connection are kept for reuse.
                SqlUtilities.releaseResources(rs3, null, null);
                ps3.clearParameters();
            }
            return fixCount;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqlUtilities.releaseResources(null, ps3, conn3);
            SqlUtilities.releaseResources(null, ps2, conn2);
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return fixCount;
    }

    /**
     * Prints the user and test definition that had no program; it writes nothing to the database.
     */
    private void addUserProgRecord(int userId, int testDefId, long createTime, Connection conn) {
        System.out.println("*** no user prog found for userId, testDefId: " + userId + ", " + testDefId);
    }

    private static final String INSERT_USER_PROG_SQL =
        "insert into CM_USER_PROGRAM (id, user_id, test_def_id, pass_percent, admin_id, create_date, test_config_json)" +
        "    values(?, ?, ?, ?, ?, ?, ?)";

    /**
     * Exits with status 1 if fixUserProg throws; otherwise it prints the count and exits with 0.
     */
    public static void main(String[] args) {
        try {
            FixHaTestUserProg fup = new FixHaTestUserProg();
            int fixCount = fup.fixUserProg();
            System.out.println("+++ fixCount: " + fixCount);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

}
