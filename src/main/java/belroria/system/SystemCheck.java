/*
 * Builds a plain-text health report for display inside a PRE block by running a fixed sequence of
 * checks. The checks cover file systems, mailbox sizes, the local connection pool, a remote pool
 * status page, the search page and a monitoring page. Each check appends its lines to one shared
 * StringBuilder and returns pass or fail. getStatus combines the results, prepends "All OK" or
 * "Not OK", then appends thread-pool counts read over JMX, which do not affect the verdict. Static
 * state is shared by all callers: the thread-pool ObjectName is cached on first use, and a flag
 * can switch the JMX lookup off.
 */
package belroria.system;

import belroria.util.DiskSpace;
import belroria.util.HMConnectionPool;
import belroria.util.HttpClientUtil;
import belroria.util.MailServerCheck;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Check System
 * 
 * Used to get the status of the system.
 *
 */
public class SystemCheck {

    private static final Logger logger = LoggerFactory.getLogger(SystemCheck.class);
 
    /**
     * Used for every line break in the report, so its output matches the host platform.
     */
    public static final String LINE_SEP = System.getProperty("line.separator");
    
    /**
     * Built once from the jkPort of the first getThreadPoolInfo call; later calls reuse it
     * whatever port they pass.
     */
    private static ObjectName threadPoolObjectName;
    private static Hashtable<String,String> threadPoolMBeanID = new Hashtable<String,String>();
    
    // mail stuff
    private static final String MAIL_BOX_DIR = "/var/mail";    
    
    // pages to test
    private static final String SEARCH_PG_URL = "http://main-site.example/search/site-search.jsp?search_page_term=test&x=0&y=0&type=textsearch";
    /**
     * Page whose PRE block is parsed by checkCMConnectionPool for max, numActive, numIdle and
     * isOK.
     */
    private static final String CM_STATUS_URL = "http://second-site.example:8081/assets/util/cm_system_status.jsp";
    /**
     * Page whose BODY holds only a count of disabled monitoring items.
     */
    private static final String ZBX_STATUS_URL = "http://main-site.example:8081/assets/util/_zabbix_system_check.jsp";
    
    private static final long MAIL_BOX_SIZE_LIMIT = 51200000L;
    private static final long MAIL_BOX_FILE_PERCENT = 90L; // percent of the limit at which a mailbox is flagged
    /**
     * Multiplying before dividing keeps long precision: 51200000 * 90 / 100 = 46080000 bytes.
     */
    private static final long MAIL_BOX_SIZE_THRESHOLD = MAIL_BOX_SIZE_LIMIT * MAIL_BOX_FILE_PERCENT / 100;    
    
    // Zabbix disabled items
    private static final int MAX_DISABLED_ITEMS = 20;
    
    // ThreadPool Attributes
    private static final String THREAD_POOL_CURR_BUSY_ATTRIBUTE = "currentThreadsBusy";
    /**
     * Only these two attributes of the ThreadPool MBean are copied into the report.
     */
    private static final String THREAD_POOL_CURR_COUNT_ATTRIBUTE = "currentThreadCount";
    
    /**
     * Allow clients to selectively turn off getting ThreadPool state info.
     */
    private static boolean checkThreadPool = true;
    
    
    /** Get System Status and provide output in string
     *  
     * @return The string to print/display (assumes <PRE> tag in HTML)
     */
    static public String getStatus() {
    	// Uses 8009 as the connector port for the thread-pool lookup.
    	return getStatus(8009);
    }
    
    /** Get System Status and provide output in string
     *  
     * @return The string to print/display (assumes <PRE> tag in HTML)
     */
    static public String getStatus(int jkPort) {
		
		boolean isOk = true;
		StringBuilder sb = new StringBuilder();
			sb.append(LINE_SEP); // start of the "status" to print
			// The first check assigns isOk directly; each later one can only turn it false.
			isOk = getFileSystemStatus(sb);
			
			// check mailboxes
			try {
			    // Every check still runs after a failure so the report stays complete; "x ? isOk :
			    // false" just makes a false result stick.
			    isOk = mailboxFilesOK(sb) ? isOk : false;
			} catch (Exception e) {
			    e.printStackTrace();
			    isOk = false;
			}
			
			// check db conn pool HM
	        boolean dbPoolOK = checkHMConnectionPool(sb);
	        isOk = dbPoolOK ? isOk : false;   	
	        
	        // check db conn pool CM
	        boolean cmDbPoolOK = checkCMConnectionPool(sb);
	        isOk = cmDbPoolOK ? isOk : false;  
	           
	        // check search page
	        boolean searchPageOK = getSearchPageStatus(sb);
	        isOk = searchPageOK ? isOk : false;   
	        
	        // check Zabbix
	        boolean zabbixOK = checkZabbixStatus(sb);
	        isOk = zabbixOK ? isOk : false; 
			
	    // The verdict is inserted at the front only after all checks, since it is known only then.
	    sb.insert(0, isOk ? "All OK" : "Not OK" );
		
	    // Thread-pool info is appended after the verdict and never changes it.
	    String threadPoolInfo = getThreadPoolInfo(jkPort);
	    sb.append(threadPoolInfo);
	    
	    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	    logger.info(String.format("%s +++ SystemCheck.getStatus(): ", fmt.format(new Date())).toString() + sb.toString());
		
		return sb.toString();
    }

	/** Check status of Connection Pool object
	 * 
	 * @param sb - StringBuilder containing output
	 */
	private static boolean checkHMConnectionPool(StringBuilder sb) {
        // Status text and OK flag come from the local pool singleton in two separate calls.
        String dbPoolStatus = HMConnectionPool.getInstance().getStatus();
        boolean dbPoolOK = HMConnectionPool.getInstance().getIsOK();
        sb.append(dbPoolStatus).append (dbPoolOK ? " OK" : " *** AT LIMIT ***");
        
        return dbPoolOK;
	}
	
	/** Check status of CatchupMath Connection Pool object,
	 *  which involves an HTTP request to it (via servlet)
	 * 
	 * @param sb - StringBuilder containing output
	 */
	private static boolean checkCMConnectionPool(StringBuilder sb) {
		String response = HttpClientUtil.doHttpGetForUrl(CM_STATUS_URL);
		String cmConnectionStatus = null;
		
		sb.append(LINE_SEP).append(LINE_SEP).append(LINE_SEP).append("CM Connection Pool URL: '").append(CM_STATUS_URL).append("'");
		
		Boolean cmConnPoolOK = false;
		
		// Tags are located in a lower-cased copy, so PRE matches in any case; a null response
		// leaves both indexes at -1 and the pool is reported not OK.
		int beginIndex = response == null ? -1 : response.toLowerCase().indexOf("<pre>");
		int endIndex = response == null ? -1 : response.toLowerCase().indexOf("</pre>");
		if (beginIndex >= 0 && endIndex > beginIndex + 5) {
			
			// The +5 skips the "<pre>" tag, and endIndex - 1 drops the one character just before
			// "</pre>".
			String temp = response.substring(beginIndex+5, endIndex -1);
			
			sb.append(LINE_SEP).append(temp); // temp holds the entire CM conn pool servlet output
			
			// scan to parse out the values needed to determine the current status
			beginIndex = temp.indexOf("max");
			endIndex = temp.indexOf(" ", beginIndex);
			String value = temp.substring(beginIndex+4, endIndex);
			Integer maxConn = Integer.parseInt(value);
			
			beginIndex = temp.indexOf("numActive");
			endIndex = temp.indexOf(" ", beginIndex);		
			value = temp.substring(beginIndex+10, endIndex);
			Integer numActive = Integer.parseInt(value);
			
			beginIndex = temp.indexOf("numIdle");
			endIndex = temp.indexOf(" ", beginIndex);
			
			Boolean haveOK = true; // isOK value may be missing from the output
			// If a line break comes before the next space, numIdle ends its line and isOK is taken
			// to be absent.
			int lineSepIndex = temp.indexOf(LINE_SEP, beginIndex);
			if (lineSepIndex >= 0 && lineSepIndex < endIndex) {
				endIndex = lineSepIndex;
				haveOK = false;
			}	
			value = temp.substring(beginIndex+8, endIndex);
			Integer numIdle = Integer.parseInt(value);
			if (haveOK) {
				beginIndex = temp.indexOf("isOK");
				// Reading up to the first 'e' captures both "true" and "false"; the Boolean
				// constructor is true only for "true" in any case.
				endIndex = temp.indexOf("e", beginIndex);
				value = temp.substring(beginIndex+5, endIndex+1);
				Boolean isOK = new Boolean(value);
				
				// The pool passes while active connections stay under three quarters of max,
				// integer division: max 20 gives 15, so up to 14 active is OK.
				cmConnPoolOK = ((numActive < (3 * maxConn / 4)) && isOK);
			}
			else {
				cmConnPoolOK = numActive < (3 * maxConn / 4);
			}			
		}

		sb.append (cmConnPoolOK ? " OK" : " *** NOT OK ***");
        
        return cmConnPoolOK;
	}
	
	/** Check Zabbix status
	 * 
	 * Response will contain just the number of "disabled items" for monitoring.
	 * 
	 * @param sb - StringBuilder containing output
	 */
	private static boolean checkZabbixStatus(StringBuilder sb) {
		String response = HttpClientUtil.doHttpGetForUrl(ZBX_STATUS_URL);
		sb.append(LINE_SEP).append(LINE_SEP).append(LINE_SEP).append("Zabbix URL: '").append(ZBX_STATUS_URL).append("'");
		
		// Starts as OK, so a null response or a body that is not a number still passes; the parse
		// failure is only logged.
		boolean zabbixOK = true;
		
		if (response != null) {
			
			int beginIndex = response.toLowerCase().indexOf("<body>");
			int endIndex = response.toLowerCase().indexOf("</body>");
			
			// Text between the BODY tags, minus its last character; missing tags give "", which
			// fails to parse and is caught below.
			String temp = (beginIndex >= 0 && endIndex > beginIndex + 6) ? response.substring(beginIndex+6, endIndex -1) : "";
			
			try {
				int numDisabledItems = Integer.parseInt(temp.trim());
				// More than MAX_DISABLED_ITEMS fails, e.g. 25 disabled items gives NOT OK and 20
				// still passes.
				zabbixOK = numDisabledItems <= MAX_DISABLED_ITEMS;
				sb.append(LINE_SEP).append("Zabbix num disabled items: '").append(numDisabledItems).append("'");
				sb.append(LINE_SEP).append("Zabbix MAX disabled items: '").append(MAX_DISABLED_ITEMS).append("'");
				sb.append(LINE_SEP).append("Zabbix status: '").append(zabbixOK ? "OK" : "*** NOT OK ***").append("'");
			}
			catch (Exception e) {
				logger.error("*** ERROR getting Zabbix status from response: '" + response + "'", e);
			}
			

		}
		
		return zabbixOK;
	}
	
	private static boolean getSearchPageStatus(StringBuilder sb) {
		// Reachability of the search page is judged entirely by HttpClientUtil.
		boolean searchPageOK = HttpClientUtil.checkHttpGetForUrl(SEARCH_PG_URL);
		
		sb.append(LINE_SEP).append(LINE_SEP).append(LINE_SEP).append("Search page URL: '").append(SEARCH_PG_URL).append("'");
		sb.append (searchPageOK ? " OK" : " *** NOT OK ***");
		return searchPageOK;
	}

	
	/**
	 * Percent of the full size limit, not the threshold: a 46080000-byte mailbox reports 90.00.
	 */
	static private double getMailboxPercentUsed(long usedSpace) {
		double used = usedSpace;
		double total = (double) MAIL_BOX_SIZE_LIMIT;
		return (used / total * 100.0);
	}
	
	/**
	 * Allow for selectively turning off checking the Thread Pool/MBean info
	 * 
	 * @param val
	 */
	public static void setCheckThreadPool (boolean val) {
		// The flag is static, so switching it off affects every later report from any caller.
		checkThreadPool = val;
	}
	
    public static String getThreadPoolInfo(int jkPort) {
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append(LINE_SEP).append(LINE_SEP).append("ThreadPool Info (jk-").append(jkPort).append("):");
		sb.append(LINE_SEP);
		
		// When switched off, the header is still returned with a notice instead of counts.
		if (!checkThreadPool) {
			sb.append("*** ThreadPool Info Deactivated ***").append(LINE_SEP);
			return sb.toString();
		}
		
		try {
				    
			MBeanInfo mBeanInfo = null;
			
			String domain = "Catalina";
			
			// Without an MBean server the report says the info is unavailable rather than failing.
			MBeanServer mbs = BelroriaMBeanUtil.getMBeanServer();
			if (mbs == null) {
				sb.append("*** ThreadPool Info currently not available ***").append(LINE_SEP);
				return sb.toString();
			}
			
			
			// first time through, build the ObjectName
			if (threadPoolObjectName == null) {
			
				// The cached name is Catalina:name=jk-<port>,type=ThreadPool.
				threadPoolMBeanID.put("name", new StringBuilder("jk-").append(String.valueOf(jkPort)).toString());
				threadPoolMBeanID.put("type", "ThreadPool");			
				threadPoolObjectName = ObjectName.getInstance(domain, threadPoolMBeanID);
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("+++ getThreadPoolInfo(): ThreadPoolObjectName: " + threadPoolObjectName);
			}
			
			mBeanInfo = mbs.getMBeanInfo(threadPoolObjectName);				
			
			MBeanAttributeInfo[] attributeInfo = mBeanInfo.getAttributes();
			
			for (MBeanAttributeInfo ai : attributeInfo) {
				
				if (ai.getName().equals(THREAD_POOL_CURR_BUSY_ATTRIBUTE)) {
					String threadsBusyCount = mbs.getAttribute(threadPoolObjectName, ai.getName()).toString();
					sb.append(ai.getName()).append(": ").append(threadsBusyCount).append(LINE_SEP);
				}
				if (ai.getName().equals(THREAD_POOL_CURR_COUNT_ATTRIBUTE)) {
					String threadsCurrentCount = mbs.getAttribute(threadPoolObjectName, ai.getName()).toString();
					sb.append(ai.getName()).append(": ").append(threadsCurrentCount).append(LINE_SEP);
				}					
			}
				
		}
		catch (Throwable t) {
			logger.error("Problem encountered accessing ThreadPool MBean", t);
			sb.append("Problem encountered accessing ThreadPool MBean");
		}
		
		return sb.toString();    	
    }
    
	/** File systems to check, each with the minimum percent
	 *  of space that must remain available.
	 */
	static List<MonitoredFileSystem> monFileSys = new ArrayList<MonitoredFileSystem>();
	static {
		// Each entry pairs a mount path with the minimum percent of space that must stay
		// available.
		monFileSys.add(new MonitoredFileSystem("/",7));
		monFileSys.add(new MonitoredFileSystem("/backup",10));
		monFileSys.add(new MonitoredFileSystem("/hm_static",10));
	}
	
	private static class MonitoredFileSystem {
		String path;
		float minPercentAvail;
		MonitoredFileSystem(String path, float percent) {
			this.path = path;
			this.minPercentAvail = percent;
		}
	}
	
	private static boolean getFileSystemStatus(StringBuilder sb) {
		
		boolean isOk = true;
		String fs = null;
		try {
			for (MonitoredFileSystem mfs: monFileSys) {
				fs = mfs.path;
				DiskSpace ds = new DiskSpace(fs);
				// A file system fails when its remaining percent drops below its own minimum, e.g.
				// "/" fails below 7%.
				boolean overThreshold = ds.isPercentRemainingLessThanThreshold(mfs.minPercentAvail);
				sb.append(LINE_SEP);
				sb.append("File System: ").append(mfs.path).append(LINE_SEP);
				sb.append("Capacity   : ").append(ds.getTotalSpace()).append(" bytes").append(LINE_SEP);
				sb.append("Available  : ").append(ds.getUsableSpace()).append(" bytes").append(LINE_SEP);
				String percentRemaining = String.format("%.2f", ds.getPercentRemaining());
				sb.append("Avail (%)  : ").append(percentRemaining).append(" %").append(
						overThreshold?" *** OVER LIMIT ***":" OK").append(LINE_SEP).append(LINE_SEP);
				isOk = overThreshold?false:isOk;

				if (logger.isDebugEnabled()) {
					logger.debug("+++ getStatus(): fs, isOk: " + fs +", " + ds.isPercentRemainingLessThanThreshold(mfs.minPercentAvail));
				}
			}
		} catch (Throwable t) {
			logger.error(String.format("*** Problem checking file system: %s", fs), t);
			sb.append(String.format("Problem checking file system: %s", fs)).append(LINE_SEP);					
			isOk = false;
		}
		return isOk;
	}
	
    private static MailServerCheck msc = null;
    /**
	 * Check mail delivery between GMail and localhost in both directions
     * 
     * @param sb
     * @return
     */
	private static boolean checkMailServer(StringBuilder sb) {
		msc = MailServerCheck.getInstance();
		
		// Both directions are checked before the results are tested, so each adds its output even
		// when the other fails.
		boolean glIsOK = msc.checkGMailToLocalhost(sb);
		boolean lgIsOK = msc.checkLocalhostToGMail(sb);
		if (glIsOK && lgIsOK) {
			return true;
		}
		else {
			return false;
		}		
	}
	
	/** Check mailbox files for size threshold.
	 * 
	 * @param sb
	 * @return
	 */
	private static boolean mailboxFilesOK(StringBuilder sb) {
		
		boolean isOK = true;
		
		try {
		    
			File mboxDir = new File(MAIL_BOX_DIR);
			
			boolean isDir = mboxDir.isDirectory();
			// A missing or non-directory mailbox path is only logged, and the check then passes.
			if (isDir) {
				sb.append(LINE_SEP).append("Mail box dir: ").append(MAIL_BOX_DIR);
				sb.append(" [threshold: ").append(MAIL_BOX_SIZE_THRESHOLD).append("]")
				.append(LINE_SEP).append(LINE_SEP);
				
				File[] files = mboxDir.listFiles();
				for (File f : files) {
					if (!f.isDirectory()) {
						String fname = f.getName();
						// Subdirectories and compressed ".gz" files are skipped, and each other
						// file counts as a mailbox.
						if (!fname.endsWith(".gz")) {
							// A mailbox passes only while strictly under 46080000 bytes.
							boolean ok = f.length() < MAIL_BOX_SIZE_THRESHOLD;
							String percentUsed = String.format("%.2f", getMailboxPercentUsed(f.length()));
								
							sb.append("mailbox     : ").append(fname).append(", size: ").append(f.length());
							sb.append(" (").append(percentUsed).append("%) ").append(ok?" OK":" *** OVER LIMIT ***")
							.append(LINE_SEP);
							
							isOK = !ok ? false : isOK;
						}
					}
				}
				sb.append(LINE_SEP).append(LINE_SEP);
			}
			else {
				logger.warn("*** Mailbox Dir: " + MAIL_BOX_DIR + " is not a directory ***");
			}
		} catch (Throwable t) {
			logger.error(String.format("*** Problem checking Mailbox Dir: %s", MAIL_BOX_DIR), t);
			sb.append(String.format("Problem checking Mailbox Dir: %s", MAIL_BOX_DIR));					
			isOK = false;
		}
		
		return isOK;
	}

}
