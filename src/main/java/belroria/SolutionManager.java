package belroria;

import belroria.flusher.BelroriaFlusher;
import belroria.generic.GTBookManager;
import belroria.inmh.INeedMoreHelpManager;
import belroria.paypal.PayPalManager;
import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;
import belroria.solution.SolutionParts;
import belroria.solution.SolutionPostProcess;
import belroria.solution.SolutionReader;
import belroria.solution.SolutionReaderImplDataBase;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbTimer;

/** 
 * 
 * SolutionManager uses singleton pattern.  There can be only one for the
 * entire JVM.
 * 
 */

public class SolutionManager {
	/** __solutions_served, track total number served over life */
	public static int __solutions_served = 0;

	/** singleton instance */
	static SolutionManager __instance;

	// used to read Solutions
	/** solution reader */
	SolutionReader _solutionReader;
	
	/**
	 * get solution using a connection from the configured data source
	 * 
	 * @throws BelroRiaException 
	 */
	public static synchronized Solution getSolution(String sSolution) throws BelroRiaException {
		// Borrows a connection from the configured data source and reads with bLogAccess true; an
		// SbException is rethrown wrapped in a BelroRiaException.
		Connection conn = null;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
			return getSolution(conn, sSolution, true);
		} catch(SbException e) {
			throw new BelroRiaException(e, "Error getting solution");
		}
	}



	/** getSolution
	 * 
	 * @param sSolution
	 * @param bIsLogged
	 * @return
	 * @throws BelroRiaException
	 */
	public static synchronized Solution getSolution(Connection conn, String sSolution, String sTemplate, boolean bIsLogged) throws BelroRiaException {
		// Always passes false for bUseCache, so calls through here go to the reader every time and
		// never add to _mapSolutions.
		return getInstance().getSolutionAux(conn, sSolution, bIsLogged, sTemplate, false);
	}
	
	public static synchronized Solution getSolution(Connection conn, String sSolution, boolean bLogAccess) throws BelroRiaException {
		// An empty template still changes the cache key: GUID "g1" becomes "g1_".
		return getSolution(conn, sSolution, "", bLogAccess);
	}
	
	/**
	 * getInstance, singleton support
	 * 
	 * @return
	 * @throws BelroRiaException
	 */
	static public SolutionManager getInstance() throws BelroRiaException {
		// Lazy creation; the static synchronized callers hold the class lock while they call this.
		if (__instance == null) {
			__instance = new SolutionManager();
		}

		return __instance;
	}

	public static synchronized void flushCache() throws BelroRiaException {
		getInstance().flushCacheAux();
	}

	/** getInformation, returns formatted information about the SM */
	static public String getInformation() {
		// If the instance cannot be created, the error is logged and the per-instance statistics
		// are left out of the report.
		SolutionManager sm = null;

		try {
			sm = getInstance();
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}

		// Returns an HTML fragment of list items for display on a status page.
		String sRet = "SolutionManager: Version 3.2<br>";
		sRet += "<li>Build: 31 May, 2003";
		sRet += "<li>BelroRiaHome: " + BelroRiaProperties.getInstance().getBelroRiaHome();
		sRet += "<li>SbHome: " + BelroRiaProperties.getInstance().getSbHome();
		sRet += "<li>DataSource: " + BelroRiaProperties.getInstance().getDataSource();
		sRet += "<li>Property File: " + BelroRiaProperties.getInstance().getPropertyFileName();
		if (sm != null) {
			sRet += "<li>Alive: " + sm.getAliveTimeInMinutes();
			sRet += "<li>Solutions Served: " + sm.getSolutionsServed();
			sRet += "<li>Cached Solutions: " + sm.getLoadedSolutionCount();
		}

		return sRet;

	}
	
	// instance data
	TutorProperties _tutorProps = new TutorProperties();

	SolutionHTMLCreatorIimplVelocity _solutionRenderer;
	
	/** SolutionPostProcess */
	SolutionPostProcess _solutionPostProcessor = new SolutionPostProcess();

	/** cached map of solutions:  key=solution GUID plus "_" and template directory, value=solution */
	Map<String, Solution> _mapSolutions = new HashMap<String, Solution>();

	/** time this manager was created */
	long _lngStartTime = System.currentTimeMillis();
	
	/** SolutionManager, private for singleton */
	private SolutionManager()  throws BelroRiaException {
	}
	
	/** solutionRenderer, create if necessary */
	private SolutionHTMLCreatorIimplVelocity getSolutionRenderer() throws BelroRiaException {
		if(_solutionRenderer == null) {
			_solutionRenderer = new SolutionHTMLCreatorIimplVelocity(_tutorProps.getTemplate(), _tutorProps.getTutor());
		}
		return _solutionRenderer;
	}

	/** getSolutionReader, create database reader if necessary */
	public SolutionReader getSolutionReader() throws BelroRiaException {
		try {
			if (_solutionReader == null) {	
				_solutionReader = new SolutionReaderImplDataBase();
			}
			return _solutionReader;
		} catch (Exception e) {
			throw new BelroRiaException(e, "could not create solution reader");
		}
	}
	

	/** getLoadedSolutionCount 
	 *
	 * @return number of solutions currently loaded
	 */
	public int getLoadedSolutionCount() {
		return _mapSolutions.size();
	}
	
	/** getSolutionsServed */
	public int getSolutionsServed() {
		return __solutions_served;
	}
	/** getAliveTimeInMinutes 
	 * 
	 * @return alive time in minutes 
	 */
	public long getAliveTimeInMinutes() {
		// Integer division drops any partial minute.
		return (System.currentTimeMillis() - _lngStartTime) / SbTimer.HT_MINUTE;
	}

	/** flushCache, clear _mapSolutions and Velocity template caches */
	public synchronized void flushCacheAux() {
		// clear the solutions
		_mapSolutions.clear();

		// Every other manager's cache is cleared as well, so one flush resets all cached state
		// together.
		BookInfoManager.getInstance().flushCache();
		
		// clear out Velocity cache
		HmTemplateManager.getInstance().flush();
		
		// clear out Advertisement cache
		AdvertisementManager.getInstance().flush();
		
		// refresh Catagories
		BelroRiaCatagoryManager.getInstance().flush();
		
		// flush Access Management
		BelroRiaAccessManager.flushCache();

		// refresh Users info
		BelroRiaUserManager.getInstance().flushCache();

		// refresh topic cache
		SolutionIndexManager.getInstance().flushCache();
		
		// get rid of msgs
		BelroRiaExceptionManager.flush();
		
		// flush MOTD
		BelroRiaMOTDManager.flush();
		
		// flush INMH
		INeedMoreHelpManager.flush();
		
		// flush GtBooks
		GTBookManager.flush();
		
		// flush PayPal items
		PayPalManager.flush();
		
		// flush all BelroRiaFlushWhatever's
		BelroriaFlusher.getInstance().flushAll();
		
		// drop reader and renderers so they are recreated on next use
		_solutionReader = null;
		// Cleared so the getters recreate these on next use; the renderer is rebuilt with the
		// template and tutor currently in _tutorProps.
		_solutionRenderer = null;
		_solutionPostProcessor = null;
	}

	public boolean doesSolutionExist(Connection conn, String pid) throws Exception {
		
		// Only the statement is released here; closing it also closes its ResultSet, and the
		// connection stays with the caller.
		PreparedStatement stmt = null;
		
		try {
			stmt = conn.prepareStatement("select problemindex from SOLUTIONS where problemindex = ?");
			stmt.setString(1, pid);
			
			ResultSet rs = stmt.executeQuery();
			return rs.first();
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}

	/** getSolutionAux, read Solution using reader, possibly using Cache 
	 * 
	 * @param sSolutionGUID solution to read
	 * @param bLogAccess not used
	 * @param sTemplateDir
	 * @param bUseCache true: search cache first, put in cache second
	 * @throws BelroRiaException 
	 */
	private Solution getSolutionAux(Connection conn, String sSolutionGUID, boolean bLogAccess, String sTemplateDir, boolean bUseCache) throws BelroRiaException {

		try {
			// Cache key is the GUID plus "_" and the template directory, e.g. "g1" with "tpl"
			// gives "g1_tpl"; a null directory leaves the GUID alone.
			String sSolutionKey = sSolutionGUID;
			if (sTemplateDir != null) {
				sSolutionKey += "_" + sTemplateDir;
			}

			Solution solution = null;
			
			if(bUseCache) {
				solution = _mapSolutions.get(sSolutionKey);
			}

			// read the solution if not cached or if cached copy is dirty
			if (solution == null || solution.isDirty()) {
				solution = getSolutionReader().readSolution(conn, sSolutionGUID, sTemplateDir);
				if(bUseCache) {
					_mapSolutions.put(sSolutionKey, solution);
				}
			}

			// Counted on every return, cached or freshly read; the class lock held by getSolution
			// serializes the increment.
			__solutions_served++;
			solution.incrementUseCount();

			return solution;
		} catch (BelroRiaException he) {
			// Logged here, then rethrown unchanged so callers still see the original exception.
			String sMsg = he.getAllMessages().toString("\n");
			SbLogger.postMessage("solution", sMsg);
			throw he;
		} catch (Throwable e) {
			BelroRiaLogger.logMessage("error", "Out of memory, flushing cache!", "");

			// kick it all loose, need more memory
			if (e instanceof OutOfMemoryError) {
				// On OutOfMemoryError every cache is dropped to free memory; the class lock is
				// reentrant, so calling flushCache while getSolution holds it does not deadlock.
				flushCache();
			}

			// Any other failure, including errors, reaches the caller as
			// BelroRiaExceptionSolutionNotFound.
			throw new BelroRiaExceptionSolutionNotFound(e, e.getMessage());
		}
	}
	
	/** render a solution to HTML, returning the main HTML part */
	public String renderSolution(Connection conn, String guid, String stepsTemplate, String tutorTemplate, String problemStatement, boolean setHttpBase) throws BelroRiaException {
		
		// the class lock, which getSolution and flushCache take first
		synchronized (SolutionManager.class) {
			// set up the tutor properties used by the renderer
			_tutorProps.setTemplate(stepsTemplate);
			// _tutorProps is shared instance state, so these settings and the render must stay
			// under one lock or concurrent renders would mix templates.
			_tutorProps.setTutor(tutorTemplate);
			// A null problem statement keeps the value set by an earlier render.
			if(problemStatement != null) {
				_tutorProps.setProblemStatement(problemStatement);
			}
			_tutorProps.setUseHttpBase(setHttpBase);
			
			SolutionParts sp = getSolutionRenderer().getSolutionHTML(conn, _tutorProps, guid);
			return sp.getMainHtml();
		}
	}
	
	/** countRemoveSolutionCandidates:  return count of solutions which could be removed for probID 
	 * @throws BelroRiaException */
	public int countRemoveSolutionCandiates(ProblemID probID) throws BelroRiaException {
		return getSolutionReader().countRemoveSolutionCandiates(probID);
	}

	/** removeSolutions:  remove all solutions associated with probID, then flush caches 
	 *  
	 *   @throws BelroRiaException
	 *  
	 **/
	public int removeSolutions(ProblemID probID) throws BelroRiaException {
		// Removal comes first; the flush that follows keeps cached copies of removed solutions
		// from being served.
		int iCnt = getSolutionReader().removeSolutions(probID);
		flushCache();
		return iCnt;
	}

	// solution comment support
	public String getSolutionComments(String sProblemGUID) throws BelroRiaException {
		return getSolutionReader().getComments(sProblemGUID);
	}

	public void saveSolutionComments(String sProblemGUID, String sComments) throws BelroRiaException {
		getSolutionReader().saveComments(sProblemGUID, sComments);
	}
	
	/** save comments with user info */
	public void saveSolutionCommentsUser(String sProblemGUID, String sUserInfo, String sComments) throws BelroRiaException {
		getSolutionReader().saveCommentsUser(sProblemGUID, sUserInfo, sComments);
	}

	public void deleteSolutionComments(String sProblemGUID) throws BelroRiaException {
		getSolutionReader().deleteComments(sProblemGUID);
	}

	public SbRecordSet getCommentsSinceDate(String sDate) throws BelroRiaException {
		return getSolutionReader().getCommentsSinceDate(sDate);
	}
	
	public SbRecordSet getCommentsUserSinceDate(String sDate) throws BelroRiaException {
		return getSolutionReader().getCommentsUserSinceDate(sDate);
	}
	
	/**
	 * getSolutonPath, returns the path of the solution's HTML and base files
	 *  
	 * @return solution image URI followed by the solution's path
	 * @throws BelroRiaException 
	 */
	public String getSolutionPath(String guid) throws BelroRiaException {
		String path = BelroRiaProperties.getInstance().getSoulutionImageURI();
		// The URI and solution path are joined with no separator, e.g. "/images/" + "a/b" gives
		// "/images/a/b".
		return(path += getSolution(guid).getSolutionPath());
	}
	
	/** doTest, load the given solution and print it
	 * @throws SbException 
	 */
	public void doTest(Object out, String sFromGUI) throws SbException {
		try {
			// A null or empty GUID does nothing.
			if(sFromGUI != null && sFromGUI.length() > 0) {
			    Solution solution = getSolution(sFromGUI);
			    System.out.println("Got it: " + solution.toString());
			} 
		} catch(Exception e) {
		    throw new SbException(e, "Test");
		} 
	}
	
    public static void main(String [] args) {
    	try {
    		// Calls the private constructor directly, so this instance is separate from the
    		// singleton.
    		SolutionManager sm = new SolutionManager();
    		ProblemID pi = new ProblemID("examplegraph04",':');
    		sm.countRemoveSolutionCandiates(pi);
        } catch(Exception e) {e.printStackTrace();}
        
        // Exits even after an exception so the JVM does not linger.
        System.exit(0);
    }

}
