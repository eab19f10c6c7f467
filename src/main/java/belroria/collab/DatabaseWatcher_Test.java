/*
 * JUnit case whose setUp builds the CollabSessionDatabaseWatcher singleton; the empty test passes
 * whenever that setUp does not throw.
 */
package belroria.collab;

import junit.framework.TestCase;

public class DatabaseWatcher_Test extends TestCase {
	CollabSessionDatabaseWatcher dbWatcher;
	public DatabaseWatcher_Test(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		dbWatcher = CollabSessionDatabaseWatcher.getInstance();
	}
	

	public void testListening() throws Exception {
	}
}
