/*
 * Lazily builds one shared Commons DBCP BasicDataSource from BelroRiaProperties settings and the
 * configured DataSource info, and lends JDBC connections from it through the static getConnection.
 * Each borrow adds its elapsed time to a running total, and each failed borrow raises an error
 * counter; getStatus and getIsOK report these alongside the active and idle counts. A flushable
 * registered with BelroriaFlusher closes the pool and drops the singleton, so the next getInstance
 * call builds a fresh pool. A main method runs a borrow-query-close stress loop twice.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import sb.datasource.DataSource;
import sb.util.SbUtilities;

public class HMConnectionPool {
	private static Logger __logger = Logger.getLogger(HMConnectionPool.class.getName());
	
	/**
	 * getIsOK reports not OK once numberOfErrors exceeds this, so the sixth failed borrow is the
	 * first to count.
	 */
	private static final int MAX_ERRORS = 5;
	/**
	 * Static, but set by the constructor from cpool.maxActive (default 150); it stays -1 if the
	 * constructor fails before that assignment.
	 */
	private static int MAX_ACTIVE = -1;
	
	/**
	 * Counts failed borrows for this instance only; a flush replaces the instance, which starts
	 * again at zero.
	 */
	private int numberOfErrors;
	private Date initDate;
	
    private static HMConnectionPool __instance;
    /**
     * Cumulative milliseconds spent in getConnectionAux, including failed attempts, because the
     * total is updated in a finally block.
     */
    public long _connectionCreateTime=0;
    
	BasicDataSource _dataSource;
    
	static {
		// Registered once, at class load, before any instance exists; it checks __instance at
		// flush time.
		BelroriaFlusher.getInstance().addFlushable(new Flushable() {
			public void flush() {
				if (__instance != null) {
					try {
						__instance.flushAux();
					}
					catch (Throwable t) {
						__logger.error("Error getting instance", t);
					}
				}
				// Cleared even when flushAux threw, so the next getInstance call builds a new
				// pool.
				__instance = null;
			}
		});
	}
    
    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public synchronized static HMConnectionPool getInstance() {
        if (__instance == null) {
            __instance = new HMConnectionPool();
        }
        return __instance;
    }
    
    /**
     * The caller must close the returned connection to give it back to the pool; SQLExceptions are
     * wrapped in BelroRiaException.
     */
    public static Connection getConnection() throws BelroRiaException {
        try {
            return getInstance().getConnectionAux();
        } catch (SQLException se) {
            throw new BelroRiaException(se, "Could not get DB connection");
        }
    }
    
    /**
     * Any exception is only logged, so construction never fails; if getDataSourceObject throws,
     * _dataSource stays null and every borrow then fails with "not initialized".
     */
    private HMConnectionPool() {        
        try {
        	BelroRiaProperties hp = BelroRiaProperties.getInstance();
        	
            DataSource source = hp.getDataSourceObject();
            _dataSource = new BasicDataSource();
            
        	_dataSource.setMaxWait(hp.getPropertyInt("cpool.maxWait", "60000"));

            _dataSource.setInitialSize(hp.getPropertyInt("cpool.initialSize", "10"));
            
            _dataSource.setMaxIdle(hp.getPropertyInt("cpool.maxIdle", "3"));
            
            MAX_ACTIVE = hp.getPropertyInt("cpool.maxActive", "150");
            _dataSource.setMaxActive(MAX_ACTIVE);

            // Used by the borrow, return and idle tests enabled below.
            _dataSource.setValidationQuery("select 1");
            // The flags are read as integers with default 1 and turned into booleans by
            // SbUtilities.getBoolean.
            _dataSource.setTestOnBorrow(SbUtilities.getBoolean(hp.getPropertyInt("cpool.testOnBorrow", "1")));
            _dataSource.setTestOnReturn(SbUtilities.getBoolean(hp.getPropertyInt("cpool.testOnReturn", "1")));
            _dataSource.setTestWhileIdle(SbUtilities.getBoolean(hp.getPropertyInt("cpool.testOnIdle", "1")));
            // With the defaults, an evictor runs every 60000 ms and may close connections that
            // have been idle for at least 300000 ms.
            _dataSource.setTimeBetweenEvictionRunsMillis(hp.getPropertyInt("cpool.timeBetweenEvictionRunsMillis", "60000"));
            _dataSource.setMinEvictableIdleTimeMillis(hp.getPropertyInt("cpool.minEvictableIdleTimeMillis", "300000"));
            
            _dataSource.setLogAbandoned(SbUtilities.getBoolean(hp.getPropertyInt("cpool.logAbandoned", "0")));
            _dataSource.setRemoveAbandoned(SbUtilities.getBoolean(hp.getPropertyInt("cpool.removeAbandoned", "0")));

            String jdbcURL = source.getInfo().getURL();
            String user = source.getInfo().getUser();
            String password = source.getInfo().getPassword();
            
            _dataSource.setDriverClassName(source.getInfo().getDriver());
            _dataSource.setUsername(user);
            _dataSource.setPassword(password);
            _dataSource.setUrl(jdbcURL);
            
            this.initDate = new Date();
            
            __logger.info(
            		String.format("Initializing HmConnectionPool: max=%d, max_wait=%d, testOnBorrow=%s,testOnReturn=%s",
            		MAX_ACTIVE,_dataSource.getMaxWait(),_dataSource.getTestOnBorrow(), _dataSource.getTestOnReturn()));
            
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).error("Error setting up DB Connection pool", e);
        }
    }
    

    private Connection getConnectionAux() throws SQLException {
        __logger.debug("Getting JDBC Connection");        

        long startTime = System.currentTimeMillis();

        try {
            if (_dataSource == null) {
                throw new SQLException("DB connection pool is not initialized");
            }
            // When maxActive connections are out, DBCP waits up to maxWait (default 60000 ms)
            // before failing with an SQLException.
            Connection conn = _dataSource.getConnection();
            if (conn == null) {
                throw new SQLException("DBPool returned null connection!");
            }
            return conn;
        } catch (SQLException e) {
            // Counts both the uninitialized-pool case and failures reported by the pool.
            numberOfErrors++;
            throw e;
        } finally {
            _connectionCreateTime += (System.currentTimeMillis() - startTime);
        }
    }    
    
    /** Returns total time spent getting connections from the pool.
     * 
     * @return Time in milliseconds
     */
    public long getConnectionCreateTime() {
        return _connectionCreateTime;
    }
    
    /**
     * Clear and close the pool
     */
    public void flushAux() {        
        try {
        	if (_dataSource != null)  {
        		_dataSource.close();
			}
        } catch(SQLException sqe) {
        	LoggerFactory.getLogger(getClass()).error("Error flushing DB Connection pool", sqe);
        }
        // Nulled even if close failed, so getStatus and getIsOK then report the pool as gone.
        _dataSource = null;
    }
    
    /**
     * Returns number of errors getting connections
     * @return Number of errors recorded since the pool was created
     */
    public int getErrorCount() {
        return numberOfErrors;
    }
    
    /**
     * Returns number of connections currently in use.
     * 
     * @return Number of connections currently in use
     */
    public int getConnectionCount() {
        // Reads _dataSource without a null check, so it needs a pool that has not been flushed.
        return _dataSource.getNumActive();
    }
    
    public String getStatus() {
    	String ret="";
        try {
        	if (_dataSource == null) {
        		return "Pool is null";
        	}
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
        	String initDateTime = sdf.format(initDate);
            ret = String.format("HmConnectionPool status: created: %s   max=%d   numActive=%d   numIdle=%d   numberOfErrors: %d   isOK=%s",
            		initDateTime, MAX_ACTIVE,_dataSource.getNumActive(),_dataSource.getNumIdle(),this.numberOfErrors, getIsOK());
        } catch (Exception e) {
        	LoggerFactory.getLogger(getClass()).error("Error getting DB connection pool status", e);          
        	ret = e.getMessage();
        }
        return ret;
    }
    

    
    public boolean getIsOK() {
    	if (_dataSource == null) {
    		return false;
    	}
    	// With MAX_ACTIVE 150, this returns false once 150 connections are active, meaning the
    	// pool is exhausted.
    	if (_dataSource.getNumActive() > MAX_ACTIVE-1) {
    		return false;
    	}
    	if (numberOfErrors > MAX_ERRORS) {
    		return false;
    	}
    	return true;
    }

    private static void stressTestIt() throws Exception {
    	List<Connection> conns = new ArrayList<Connection>();
    	long startTotal = System.currentTimeMillis();
    	System.out.println("Testing start: " + startTotal);
    	// Each connection is closed before the next borrow, so 400 iterations do not exhaust a
    	// 150-connection pool; conns keeps each returned object to spot the same instance being
    	// handed back.
    	for (int i = 0; i < 400; i++) {
    		long start = System.currentTimeMillis();
    		Connection conn = HMConnectionPool.getConnection();
    		if (conns.contains(conn)) {
    			System.out.println("CONNECTION REUSE!");
    		}
    		else {
    			conns.add(conn);
    		}
    		Statement stmt = conn.createStatement();
    		// Needs a BOOKINFO table in the configured database.
    		ResultSet rs = stmt.executeQuery("select * from BOOKINFO where textcode like 'cpm%'");
    		int dl=0;
    		while (rs.next()) {
    			// Sums the lengths of the first column over all rows, as a check that data was
    			// read.
    			dl += rs.getString(1).length();
    		}
    		
    		conn.close();
    		System.out.println(String.format("Test  %d done. Time: %d Length: %d", i, System.currentTimeMillis()-start, dl));
    	}
    	System.out.println("Testing complete: " + (System.currentTimeMillis()-startTotal));
    }
    public static void main(String args[]) {
    	try {
    		stressTestIt();
    		// Pauses 10 seconds so the second run borrows from the pool that the first run filled.
    		Thread.sleep(10000);
    		stressTestIt();      
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
