/*
 * Walks a directory tree of solution folders and reports, and optionally deletes, each folder
 * whose name matches no PROBLEMINDEX in SOLUTIONS. A folder counts as a solution when it directly
 * holds an index.html file; such folders are checked but not descended into, while other folders
 * are searched recursively. Every check reuses one prepared SELECT made in the constructor.
 * Deleted folders are counted in _countRemoved for the closing log line. main reads -dir, -delete,
 * -verbose and -help, and sends "orphan" messages to a log file and to standard output.
 */
package belroria;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/** BelroRiaSolutionOrphanFinder - finds solution directories that have no
 *  matching solution in the BelroRia Database
 * 
 */
public class BelroRiaSolutionOrphanFinder
{
	PreparedStatement _prepSt;
	
	DataSource _source;
	
	boolean _doDelete;
	
	int _countRemoved;
	
	boolean _verbose;

	
	public BelroRiaSolutionOrphanFinder(boolean doDelete, boolean verbose)
		throws Exception
	{
		_doDelete = doDelete;
		_verbose = verbose;
		
		_source = BelroRiaProperties.getInstance().getDataSourceObject();
		// Prepared once and reused for every folder, with the folder name bound as the index.
		_prepSt = _source.getConnection().prepareStatement(
			"SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
	}
	
	/**
	 * @param file
	 * @throws Exception 
	 */
	public void findOrphanedSolutions(File file) throws Exception {
		log("Searching for orphaned solutions in: " + file.getPath());
		log("Orphans will be deleted: " + _doDelete);			
		findOrphanedSolutionsInPath(file);
		log("Orphan search complete (removed: " + _countRemoved + ")");
	}

	private void findOrphanedSolutionsInPath(File file) throws Exception {
		File[] listFiles = file.listFiles();		
		// listFiles returns null for plain files and unreadable folders, so those end the
		// recursion quietly. A folder holding index.html stops the descent, so subfolders inside a
		// solution are never visited.
		if(listFiles != null && new File(file, "index.html").isFile()) {
			searchDirectory(file);
		}
		else if(listFiles != null) {
			for(int i = 0; i < listFiles.length; ++i) {
				findOrphanedSolutionsInPath(listFiles[i]);
			}
		}
	}
	/** searchDirectory - search specified directory for solutions
	 * 
	 * @throws SbException
	 */
	private void searchDirectory(File dir) throws SbException
	{
		try
		{			
			File[] list = dir.listFiles();	
			
			// Only the index.html child passes isASolutionFile, so each solution folder costs one
			// query however many other files it holds.
			for (int i = 0; i < list.length; ++i)
				isSolutionOrphan(list[i]);	
		}
		catch (Exception e)
		{
			throw new SbException(e,"Error creating Solution Checker object");
		}			
	}
	
	File _fileRenameTo = new File("images_unused");
	private boolean isSolutionOrphan(File file) throws Exception
	{					
		if(isASolutionFile(file)) {
			
			File solutionDir = file.getParentFile();
			
			// The name of the folder that holds index.html is the key looked up in SOLUTIONS.
			String solutionGUID = solutionDir.getName();
			
			_prepSt.setString(1,solutionGUID);
			ResultSet rs = _prepSt.executeQuery();
			boolean bFound = rs.next(); 
			
			if (! bFound)
			{
				log("orhpan " + solutionGUID);
				if (_doDelete)
				{
					// The contents are removed before the folder itself, because File.delete does
					// not remove a non-empty directory.
					SbFile.deleteChildren(solutionDir);
					solutionDir.delete();
					_countRemoved++;					
				}
				
				return true;
			}
			
			if(_verbose) {
				log("ok " + solutionGUID);
			}
		}
		return false;
	}

	private boolean isASolutionFile(File f) throws Exception {
		if(f.getName().equals("index.html") && f.getParentFile() != null) {
			return true;
		}
		return false;
	}

	private void log(String s) {
		SbLogger.postMessage(s,"orphan");
	}
		
	/** main
	 * @param args
	 */
	static public void main(String[] args)
	{
		try
		{	
			SbLogger.addLogListener(new SbLoggerListenerImplFile("solution_orphans.log",null));
			// Prints each "orphan" message followed by the text of any attached exception to
			// standard output.
			SbLogger.addLogListener(new SbLoggerListenerImpl("orphan") {
				public void handleMessageEvent(SbLoggerEvent event) {
					Throwable th = event.getThrowable();					
					String sException = getExceptionMessage(th);
					System.out.println(event.getMessage() + " " + sException);
				}
			});
			
			SbUtilities.addOptions(args);

			String dir = SbUtilities.getOption(BelroRiaProperties.getInstance().getSoulutionImageDir(),"-dir");
			// Deletion is off and verbose logging is on unless the options say otherwise.
			boolean doDelete = SbUtilities.getBoolean(SbUtilities.getOption("false","-delete"));
			boolean verbose = SbUtilities.getBoolean(SbUtilities.getOption("true","-verbose"));
			
			if(SbUtilities.getOption(null,"-help") != null) {
				System.out.println("Usage: -dir=directoryNameOfSolutionImages -delete=true -verbose=true");
			}
			else {
				File fdir = new File(dir);
				
				// A path that does not exist gets a message instead of a scan.
				if(!fdir.exists() && !fdir.isDirectory()) {
					System.out.println("'" +  fdir.getCanonicalPath() + "' must be an existing directory");
				}
				else {
					BelroRiaSolutionOrphanFinder dbExport = new BelroRiaSolutionOrphanFinder(doDelete,verbose);
					dbExport.findOrphanedSolutions(fdir);
				}
			}
			// Reached after the help text, the path message or a finished scan; an exception skips
			// it and goes to the handler.
			System.exit(0);
		}
		catch (Exception e)
		{
			SbMessage.println(e,"Error checking solutions");
		}
	}
}
