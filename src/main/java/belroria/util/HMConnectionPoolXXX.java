/*
 * Builds one Commons DBCP BasicDataSource, on first use, from the data source settings
 * BelroRiaProperties supplies. It hands out the pool's connections wrapped in
 * HMDelegatingConnection. getConnection goes through the synchronized getInstance and then
 * getConnectionAux, which records the borrowing call site per connection and counts failed
 * borrows. A Flushable registered with BelroriaFlusher when the class loads closes the pool and
 * clears the singleton, so the next getInstance builds a fresh pool. getStatus and getIsOK report
 * health from the active count and the error counter.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import sb.datasource.DataSource;

/**
 * DB connection pool. Wraps and uses the Commons Database
 * Connection Pooling.
 * 
 */
public class HMConnectionPoolXXX {
	static private Logger __logger = Logger.getLogger(HMConnectionPool.class
			.getName());
	
	/**
	 * This cap on borrowed connections is also the threshold in getIsOK: 200 active connections
	 * reports not OK.
	 */
	static final private int MAX_ACTIVE = 200;
	/**
	 * This serves two uses: the length of each connection's call-site history, and the error count
	 * that getIsOK tolerates (5 errors pass, 6 fail).
	 */
	static final private int MAX_ERRORS = 5;
	static final private boolean TRACK_CLIENTS=true;

	/**
	 * Each list holds up to MAX_ERRORS Exception objects, oldest first, whose stack traces show
	 * where that connection was borrowed.
	 */
	private Map<Connection, List<Exception>> connectionClientMap = 
		new HashMap<Connection, List<Exception>>();
	
	/**
	 * This counter is incremented under the instance lock and read without it by getStatus and
	 * getIsOK. Only a flush that discards the instance makes the next instance start again at
	 * zero.
	 */
	private int numberOfErrors;

	private static HMConnectionPoolXXX __instance = null;
	static {
		BelroriaFlusher.getInstance().addFlushable(new Flushable() {
			public void flush() {
				if (__instance != null) {
					try {
						__instance.flushAux();
					} catch (Throwable th) {
						__logger.error("Error getting instance", th);
					}
				}
				// The singleton is cleared even if flushAux threw, so the next getInstance call
				// creates a new pool.
				__instance = null;
			}
		});
	}

	/**
	 * The method synchronizes on the class, so concurrent first callers create only one instance.
	 */
	public static synchronized HMConnectionPoolXXX getInstance() {
		if (__instance == null) {
			__instance = new HMConnectionPoolXXX();
		}
		return __instance;
	}

	/**
	 * The first call also builds the pool, and any SQLException is wrapped in BelroRiaException.
	 */
	public static Connection getConnection() throws BelroRiaException {
		try {
			return getInstance().getConnectionAux();
		} catch (SQLException se) {
			throw new BelroRiaException(se, "Could not get DB connection");
		}
	}

	BasicDataSource _dataSource;

	/**
	 * Any setup failure is logged rather than thrown and leaves _dataSource null. Later borrows
	 * then fail with "not initialized" and each one counts as an error.
	 */
	private HMConnectionPoolXXX() {
		try {
			DataSource source = BelroRiaProperties.getInstance()
					.getDataSourceObject();
			String jdbcURL = source.getInfo().getURL();
			String u = source.getInfo().getUser();
			String p = source.getInfo().getPassword();

			_dataSource = new BasicDataSource();
			
			_dataSource.setLogAbandoned(true);
			_dataSource.setRemoveAbandoned(true);

			// The pool opens 2 connections at start and keeps at most 2 idle, so extra connections
			// are closed when they are returned.
			_dataSource.setInitialSize(2);
			_dataSource.setMaxIdle(2);
			_dataSource.setMaxActive(MAX_ACTIVE);
			// "select 1" validates connections on borrow, on return and during idle eviction runs.
			_dataSource.setValidationQuery("select 1");
			_dataSource.setTestOnBorrow(true);
			_dataSource.setTestOnReturn(true);
			_dataSource.setTestWhileIdle(true);
			// Every 60 s the evictor drops connections that have been idle for longer than 45 s.
			_dataSource.setTimeBetweenEvictionRunsMillis(60000);
			_dataSource.setMinEvictableIdleTimeMillis(45000);

			_dataSource.setDriverClassName(source.getInfo().getDriver());
			_dataSource.setUsername(u);
			_dataSource.setPassword(p);
			_dataSource.setUrl(jdbcURL);
			_dataSource.setMaxWait(60000);
			// This later call overrides the previous one, so a borrow blocks up to 100000 ms while
			// all 200 connections are in use.
			_dataSource.setMaxWait(100000);

			__logger
					.info(String
							.format(
									"Initializing HmConnectionPool: max=%d, max_wait=%d, testOnBorrow=%s,testOnReturn=%s",
									MAX_ACTIVE, _dataSource.getMaxWait(),
									_dataSource.getTestOnBorrow(),
									_dataSource.getTestOnReturn()));

		} catch (Exception e) {
			_dataSource = null;
			LoggerFactory.getLogger(this.getClass()).error(
					"Error setting up DB Connection pool", e);
		}
	}
	
	private Connection getConnectionAux() throws SQLException {
		__logger.debug("Getting JDBC Connection");
		try {
			if (_dataSource == null)
				throw new SQLException("DB connection pool is not initialized");
			Connection conn = _dataSource.getConnection();
			if(conn == null)
				throw new SQLException("DBPool returned null connection!");
			
			if(TRACK_CLIENTS) {
				// The history is recorded against the connection object the pool returned, before
				// it is wrapped.
				trackClients(conn);
			}
			HMDelegatingConnection hmConn = new HMDelegatingConnection(conn);
			return hmConn;
		} catch (SQLException e) {
			// The lock is taken because the counter is shared by every thread that borrows through
			// this instance.
			synchronized (this) {
				numberOfErrors++;
			}
			LoggerFactory.getLogger(this.getClass()).error(
					"Error getting connection, Error Count: " + numberOfErrors,
					e);
			// The exception is rethrown so that getConnection can wrap it in BelroRiaException.
			throw e;
		}
	}

	/**
	 * Keeps the most recent borrow call sites for each pooled connection.
	 */
	private synchronized void trackClients(Connection conn) {
		
			List<Exception> le = connectionClientMap.get(conn);
			if(le == null) {
				le = new ArrayList<Exception>(MAX_ERRORS);
				le.add(new Exception());
				connectionClientMap.put(conn, le);
			}
			else if(le.size() < MAX_ERRORS) {
				le.add(new Exception());
			}
			else {
				// When the list is full, the entries shift left to drop the oldest: [a,b,c,d,e]
				// becomes [b,c,d,e,new].
				for(int i=0;i < MAX_ERRORS-1;i++) {
					le.set(i, le.get(i+1));
				}
				le.set(MAX_ERRORS-1, new Exception());
			}

	}

	/**
	 * Every call is forwarded to the pooled connection this object wraps.
	 */
	class HMDelegatingConnection extends DelegatingConnection {
		String clientName;
		public HMDelegatingConnection(Connection c) {
			super(c);
		}
	}
	
	/**
	 * Close errors are only logged. Afterwards any borrow on this instance fails with "not
	 * initialized".
	 */
	public void flushAux() {
		try {
			if (_dataSource != null) {
				_dataSource.close();
			}
		} catch (SQLException sqe) {
			LoggerFactory.getLogger(this.getClass()).error(
					"Error flushing DB Connection pool", sqe);
		}
		// let gc pick it up
		_dataSource = null;
	}

	/**
	 * If reading the counts throws, the exception message is returned instead of the status line.
	 */
	public String getStatus() {
		String ret = "";

		try {
			if (_dataSource == null) {
				ret = "Pool is null";
			} else {
				ret = String.format(
					"HmConnectionPool status: max=%d  numActive=%d   numIdle=%d   numberOfErrors: %d  isOK=%s",
						MAX_ACTIVE,
						_dataSource.getNumActive(),
						_dataSource.getNumIdle(),
						numberOfErrors,
					getIsOK());
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass()).error(
					"Error getting DB connection pool status", e);
			ret = e.getMessage();
		}

		return ret;
	}
	
	public boolean getIsOK() {
		if(_dataSource == null)
			return false;

		// For example, 200 active connections is more than 199, so the method returns false.
		if(_dataSource.getNumActive() > (MAX_ACTIVE-1))
			return false;
		
		if(numberOfErrors > MAX_ERRORS)
			return false;
		
		return true;
	}

	/**
	 * Stress test it.
	 * 
	 * @throws Exception
	 */
	static private void stressTestIt() throws Exception {
		// The test runs four rounds of borrowing through HMConnectionPool.getConnection, querying
		// BOOKINFO, and closing. It prints "CONNECTION REUSE!" when List.contains finds an equal
		// connection from an earlier round.
		List<Connection> conns = new ArrayList<Connection>();

		long startTotal = System.currentTimeMillis();
		System.out.println("Testing start: " + startTotal);
		
		for(int i=0;i<4;i++) {
			long start = System.currentTimeMillis();
			Connection conn = HMConnectionPool.getConnection();
			if(conns.contains(conn))
				System.out.println("CONNECTION REUSE!");
			else {
				conns.add(conn);
			}

			Statement stmt = conn.createStatement();

			ResultSet rs = stmt
					.executeQuery("select * from BOOKINFO where textcode like 'cpm%'");
			int dl=0;
			while (rs.next()) {
				// The sum of the first-column lengths is printed as a rough check that each round
				// read the same data.
				dl += rs.getString(1).length();
			}
			conn.close();

			System.out.println(String.format("Test  %d done. Time: %d Length: %d", i, System.currentTimeMillis()-start,dl));
		}
		System.out.println("Testing complete: " + (System.currentTimeMillis() - startTotal));
	}


	/**
	 * The stress test runs twice with a 10-second pause between the runs.
	 */
	public static void main(String[] args) {
		try {
			stressTestIt();
			Thread.sleep(10000);
			stressTestIt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
