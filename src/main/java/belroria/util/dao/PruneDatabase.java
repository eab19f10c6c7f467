/*
 * Runs a pruning job from the command line: main creates an instance, pruneDatabase borrows a
 * pooled connection and hands it to pruneOrphanedData, and the connection is released afterward.
 */
package belroria.util.dao;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;

public class PruneDatabase {

    private void pruneDatabase() throws Exception {
        int daysToKeep = 360;
        Connection conn = null;
        try {
            conn = HMConnectionPool.getConnection();
            pruneOrphanedData(conn);
        } finally {
            // This runs in finally so the connection is returned even when pruning throws; only
            // the connection is passed because no statement or result set is opened here.
            SqlUtilities.releaseResources(null, null, conn);
        }

    }

    private void pruneOrphanedData(Connection conn) throws Exception {
    }

    /**
     * On any exception it prints the stack trace and exits with status 1; otherwise it prints the
     * completion message and exits with 0.
     */
    public static void main(String args[]) {
        try {
            PruneDatabase pruner = new PruneDatabase();
            pruner.pruneDatabase();
            System.out.println("Prune complete!");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
