/*
 * Checks the system status text and the long-query monitor against live resources.
 * testStatusReport first expects the thread-pool section to say it is unavailable, then registers
 * a dynamic MBean on the platform MBean server under a Catalina ThreadPool name so SystemCheck can
 * read fixed busy and count values, and unregisters it in finally. testLongQueriesLogged creates a
 * MySqlDbMonitor thread, runs a query that sleeps three seconds and expects a matching HA_DB_LOG
 * row. The monitor is ended through stop, and the marked log rows are deleted before and after.
 */
package belroria.system;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.TestCase;

import belroria.JobTestDb;
import belroria.dbmon.MySqlDbMonitor;

/** The status report (disks, pool, the container's thread pool) and the monitor of long queries. */
public class StatusJobsTest extends TestCase {

	/** The container's thread pool as Tomcat registers it: 3 of 10 threads busy. */
	public static class ThreadPool implements DynamicMBean {
		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo(getClass().getName(), null, new MBeanAttributeInfo[] {
					new MBeanAttributeInfo("currentThreadsBusy", "int", null, true, false, false),
					new MBeanAttributeInfo("currentThreadCount", "int", null, true, false, false) }, null, null, null);
		}

		public Object getAttribute(String attribute) {
			// Any name other than currentThreadsBusy yields 10, so currentThreadCount reads 10,
			// and so would an unknown attribute.
			return attribute.equals("currentThreadsBusy") ? 3 : 10;
		}

		public AttributeList getAttributes(String[] attributes) {
			return null;
		}

		public void setAttribute(Attribute attribute) {
		}

		public AttributeList setAttributes(AttributeList attributes) {
			return null;
		}

		public Object invoke(String actionName, Object[] params, String[] signature) {
			return null;
		}
	}

	public void testStatusReport() throws Exception {
		// Runs before registration, so no MBean with the jk-8009 name is registered yet and the
		// placeholder text is expected; moving it below the registration would break this assert.
		assertTrue(SystemCheck.getThreadPoolInfo(8009).contains("*** ThreadPool Info currently not available ***"));

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("Catalina:type=ThreadPool,name=jk-8009");
		// The JVM-wide server makes the bean visible to SystemCheck; registering the same name
		// twice throws, which is why finally unregisters it.
		mbs.registerMBean(new ThreadPool(), name);
		try {
			String status = SystemCheck.getStatus();
			// The whole status is the assert message, so a failure shows the full report.
			assertTrue(status, status.contains("File System: /" + SystemCheck.LINE_SEP));
			assertTrue(status.contains("HmConnectionPool status"));
			assertTrue(status.contains("currentThreadsBusy: 3"));
			assertTrue(status.contains("currentThreadCount: 10"));
		} finally {
			mbs.unregisterMBean(name);
		}
	}

	public void testLongQueriesLogged() throws Exception {
		JobTestDb.update("DELETE FROM HA_DB_LOG WHERE info LIKE '%useqt_dbmon%'");
		Thread monitor = new MySqlDbMonitor(500, 1, "db");
		try {
			// The alias useqt_dbmon puts a marker into the statement text, which the LIKE filters
			// find in the info column of HA_DB_LOG.
			JobTestDb.query("SELECT SLEEP(3) AS useqt_dbmon");
			// Gives the monitor one more second after the query returns before the log is read.
			Thread.sleep(1000);
			assertEquals("Query", JobTestDb.query("SELECT command FROM HA_DB_LOG WHERE info LIKE '%useqt_dbmon%' LIMIT 1"));
		} finally {
			stop(monitor);
			JobTestDb.update("DELETE FROM HA_DB_LOG WHERE info LIKE '%useqt_dbmon%'");
		}
	}

	/** The monitor loops for ever: stop it where the JVM still can. */
	@SuppressWarnings("deprecation")
	static void stop(Thread monitor) {
		try {
			// Thread.stop is deprecated and throws UnsupportedOperationException on newer JVMs;
			// the catch lets the test pass there, and the thread then lives until the JVM exits.
			monitor.stop();
		} catch (UnsupportedOperationException e) {
			// ends with the test JVM
		}
	}
}
