/*
 * JUnit 3 test that creates a basic subscriber account under a fixed id before each test, checks
 * that the account reports at least one service, and deletes the SUBSCRIBERS row afterwards. Both
 * setup and teardown go through HMConnectionPool, so a reachable database is required.
 */
package belroria.subscriber.service;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

public class HmService_Test extends TestCase {
    /**
     * Shared by setUp, the test and tearDown, so they all act on the same row.
     */
    String testId = "TESTING";

    public HmService_Test(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        // Expiry is now plus 1,039,228,928 ms, about 12 days ahead. The int sum stays below
        // 2,147,483,647, so it does not overflow before widening to long.
        BelroRiaSubscriberManager.createBasicAccount(testId, "PS", "PS",
                "test@test.com", "test sub", new Date(System.currentTimeMillis()
                        + (1000000000 + 39228928)));
    }

    @Override
    public void tearDown() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();
            
            stmt = conn.createStatement();
            // Runs in a finally-guarded block, so the connection is released even if the delete
            // fails.
            stmt.execute("delete from SUBSCRIBERS where id = '" + testId + "'");
        } finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }

    public void testGetServices() throws Exception {
        BelroRiaSubscriber sub = BelroRiaSubscriberManager
                .findSubscriber(testId);
        // Reads the services through the subscriber created in setUp; the assertions require the
        // list to be non-null and non-empty.
        List<BelroRiaSubscriberService> services = sub.getServices();
        assertNotNull("Services cannot be null", services);
        assertTrue("Services must be > 0", services.size() > 0);
    }
}
