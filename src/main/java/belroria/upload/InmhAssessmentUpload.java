/*
 * All work runs from the constructor: it takes a pooled connection, empties the table, then
 * inserts the first two tab fields of each kept line. A range starting with "{" must parse as
 * JSON, but a failed check is only logged and the row is inserted anyway. Insert failures are
 * logged per line and the loop goes on; any other exception ends processing, and the statement and
 * connection are released in finally.
 */
package belroria.upload;

import com.sdicons.json.parser.JSONParser;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** Process a tab delimited file. Fields are "inmh file" and "range".
 * 
 * Replaces the contents of the inmh_assessment table with the file's entries.
 * Empty lines and lines starting with # are skipped.
 *  
 */

public class InmhAssessmentUpload {
	static Logger _logger = Logger.getLogger(InmhAssessmentUpload.class);

	@SuppressWarnings("all")
	public InmhAssessmentUpload(File file) {	
		processFile(file);
	}
	private void processFile(File file) {
		Connection conn = null;
		PreparedStatement pstat=null;
		
		try {
			String sql = "insert into inmh_assessment(file, `range`)values(?,?)";
			conn = HMConnectionPool.getConnection();
			// The delete is issued before the file is read, so the file's rows become the table's
			// whole content.
			conn.createStatement().execute("delete from inmh_assessment");
			pstat  = conn.prepareStatement(sql);
			
		    SbFile sbfile = new SbFile(file);
		    SbStringList sbl = sbfile.getFileContents();
		    SbLogger.postMessage("processing inmh_assessment file: " + file);
		    
		    int cnt=0;
		    int lineCount=0;
		    while (sbl.isMore()) {
		      // lineCount counts every line, skipped ones too, so messages give the position in
		      // the file.
		      lineCount++;
		      String line = sbl.getNext();
		      if (line.length() != 0 && !line.startsWith("#")) {  
		    	  String inmhFile=SbUtilities.getToken(line,1,"\t").trim();
		    	  String inmhRange=SbUtilities.getToken(line,2,"\t").trim();
		    	  SbLogger.postMessage(inmhFile + " = " + inmhRange, "upload");
		    	  try {
		    		  validateEnry(inmhFile,inmhRange);
		    	  }
		    	  catch(Exception e) {
		    		  _logger.info("Error processing entry (" + lineCount + "): " + e);
		    		  SbLogger.postMessage("Entry Error at line " + lineCount + ": " + e.getMessage(), "upload");
		    	  }

		    	  // Reached even when validation failed.
		    	  pstat.setString(1, inmhFile);
		    	  pstat.setString(2,inmhRange);
		    	  
		    	  try {
			    	  if(pstat.executeUpdate() != 1)
			    		  throw new Exception("Error adding inmh_assessment record");
		    	  }
		    	  catch(Exception e) {
		    		  SbLogger.postMessage("Error processing entry: '" + inmhFile, "upload", e);
		    	  }

		    	  // cnt counts attempted inserts, failed ones included, so the final count can
		    	  // exceed the rows stored.
		    	  cnt++;
		      }
		    }
		    SbLogger.postMessage("inmh_assessment processing complete: count: " + cnt);
			
		} 
		catch (Exception sqe) {
			sqe.printStackTrace();
		} 
		finally {
			SqlUtilities.releaseResources(null,pstat,conn);
		}
	}

	/**
	 * Only ranges starting with "{" are checked, and only the first JSON value is read; the
	 * parser's error is replaced by one quoting the range.
	 */
	private void validateEnry(String file, String range) throws Exception {
		if(range.startsWith("{")) {
			// json
			try {
				JSONParser parser = new JSONParser(new StringReader(range));
				parser.nextValue();
			}
			catch(Exception e) {
				throw new Exception("Invalid JSON in RANGE: " + range);
			}
		}
	}
	

	/**
	 * Command line entry: takes exactly one file name and posts verbose log output.
	 */
	@SuppressWarnings("all")
	public static void main(String[] args) {
		try {
			if (args.length != 1)
				throw new Exception("Must provide filename");
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());      
			new InmhAssessmentUpload(new File(args[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
