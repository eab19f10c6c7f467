package belroria;

import belroria.solution.Solution;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImpl;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/** Checks solutions for missing and oversized images
 *
 */

public class BelroRiaSolutionErrorChecker {
	
	
	/**
	 * Images over 40*1024 = 40960 bytes are flagged as oversize, and solutions with more than 100
	 * image references as too many.
	 */
	final int IMAGE_MAX_SIZE = 40*1024;
	final int IMAGE_MAX_COUNT = 100;
	
	/**
	 * These statistics are never reset, so they add up across checkForErrors calls on the same
	 * instance.
	 */
	long lngTotalImageSize;
	
	long lngTotalImageCnt; 
	long lngMaxImageSize;
	long lngMinImageSize;

	DataSource _source;

	String sCreateTableSQL =
		"CREATE TABLE SOLUTIONERRORLOG_IMAGES("
			+ "SOLUTION VARCHAR(100), "
			+ "IMAGE VARCHAR(100), "
			+ "SIZE INT, "
			+ "MESSAGE VARCHAR(35)"
			+ ")";
	
	String sInsert = 
		"INSERT INTO SOLUTIONERRORLOG_IMAGES(SOLUTION, IMAGE, SIZE, MESSAGE)VALUES(?,?,?,?)";
	
	public BelroRiaSolutionErrorChecker() throws SbException {
		try {
			// setup the Datasource
			String sBelroRiaDS  = BelroRiaProperties.getInstance().getDataSource();
			_source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
		} catch (SbException se) {
			throw se;
			
		} catch (Exception e) {
			throw new SbException(e, "Error creating Solution Checker object");
		}
	}
	
	
	/** Main method that checks for errors
	 */
	public void checkForErrors(String book) throws BelroRiaException {
		
		BufferedWriter bwErrorLog=null;
		BufferedWriter fwImages=null;
		int solutionCount = 0;
		try {
			// all_images.txt in the working directory is overwritten on each run and lists every
			// image path checked.
			fwImages = new BufferedWriter(new FileWriter("all_images.txt"));
			
		    DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();				
			
			// escape quotes so the book pattern stays a single SQL literal
			String sBookLike = book == null ? null : book.replace("'", "''");
			String sql;
			// The book is a LIKE pattern, so "%" matches every title.
			sql="SELECT BOOKTITLE, count(*) as cnt FROM SOLUTIONS WHERE BOOKTITLE LIKE '" + sBookLike+ "' "
				+ "group by booktitle ORDER BY BOOKTITLE";
					
			// A null or empty book switches to the textcodes of HA_TEST_DEF instead of SOLUTIONS
			// titles.
			if(book==null || book.length()==0){
				sql="SELECT textcode as booktitle, count(*) as cnt FROM HA_TEST_DEF where textcode > '' " + 
					"group by textcode ORDER BY textcode";
			}
			
			System.out.println("SQL: " + sql);
			
			
			// Get all book names to process
			//
 		    SbRecordSet rsTitles = _source.getSbDBConnection().createRecordSet("",sql);

 		    // this is the prepared statement used within the loop
 		    PreparedStatement ps = 
 		    	source.getConnection().prepareStatement(
 		    			"SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
 		    
 		    for (int iBook = 0; iBook < rsTitles.getTotalRowCount(); iBook++) {
 		    	String sBook = rsTitles.getRow(iBook).getString("BOOKTITLE");

 		    	SbLogger.postMessage("Checking Book: " + sBook, "checker");

 		    	// get all solutions for book
				SbRecordSet rsSols = 
					source.getSbDBConnection().createRecordSet("",
							"SELECT PROBLEMINDEX FROM SOLUTIONS "
							+ "WHERE BOOKTITLE = '" + (sBook == null ? null : sBook.replace("'", "''")) + "' ORDER BY PROBLEMINDEX");

				// pull each solution from DB & check if it's there
				for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++) {

					SbRecordSetRow rowSol = rsSols.getRow(iSol);
					solutionCount++;
					
					String sSolIndex = rowSol.getString("problemindex");
					
					// Read solution from the DB
					//
					ps.setString(1, sSolIndex);
					ResultSet result = ps.executeQuery();
					// A missing row aborts the whole run through the outer catch.
					if (result.next() == false) {
						// flag the error - Should not happen
						throw new SbException("solution not found!");
					}

					
					
					Solution solution=null;
					try{
						// A solution that fails to load is logged and skipped but still counted in
						// solutionCount.
						solution = SolutionManager.getSolution(sSolIndex);
					}catch(Exception e){
						SbLogger.postMessage("Error with solution '" + sSolIndex + "': " + e.getMessage(),"checker");
						continue;
					}

					ProblemID pid = solution.getID();
					
					String sSolXML = result.getString("SOLUTIONXML");
					List listImages = getImageList(sSolXML);
						
					// build directory to look for images in
					String sImageDir = pid.getSolutionPath();
					
					String sHomeDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
					// Images are looked up in <image dir>/<solution path>/<problem index>.
					sImageDir = sHomeDir + "/" + sImageDir + "/" + sSolIndex;
					
					int iSolErrCnt = 0;
					
					File solutionDirectory = new File(sImageDir);

					if (solutionDirectory.exists()) {

						// check the existance of each file
						//
						for (int iImage = 0; iImage < listImages.size(); iImage++) {
							
							String sImage = (String) listImages.get(iImage);
							File fileImage;

							if (BelroRiaTokenReplacements.getInstance().getTokenMapManager().getSpecialChars().contains(sImage)) {
								// we don't care about these
								// for our purposes
								continue;
							}

							// A leading '/' resolves against the web base instead of the solution
							// directory.
							if (sImage.startsWith("/")) {
								// absolute path to web based
								// images
								fileImage = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + "/" + sImage);
							} else {
								// check relative path in solutions
								// directory
								fileImage = new File(sImageDir + "/" + sImage);
							}

							fwImages.write(fileImage.getPath() + "\n");
							
							if (fileImage.exists() == false) {
								logImageError(sSolIndex, "[" + fileImage + "]",0, "missing");
							} else {
								long lngFileSize = fileImage.length();
								if(lngFileSize > lngMaxImageSize) {
									lngMaxImageSize = lngFileSize;
								}
								// The first existing image sets the minimum, so it does not stay
								// at its starting 0.
								if(lngTotalImageCnt == 0 || lngFileSize < lngMinImageSize) {
									lngMinImageSize = lngFileSize;
								}
								lngTotalImageSize += lngFileSize;
								lngTotalImageCnt++;
								// perform quality checks on file
								if(lngFileSize>IMAGE_MAX_SIZE) {
									logImageError(sSolIndex, sImage, lngFileSize, "oversize");
								}
							}

						} // for

						// The count includes every reference, even special characters and missing
						// files.
						if(listImages.size() > IMAGE_MAX_COUNT) {
							logImageError(sSolIndex, "", listImages.size(), "too many");
						}
						
						if ((iSol + 1) == 0) {
							SbLogger.postMessage("Processed: " + iSol, "checker");
						}
						
						// Flushed per solution so the list survives a failure later in the run.
						fwImages.flush();
					} else {
						// the solution directory is missing!
						logImageError(sSolIndex, "all", 0, "solution directory missing");
					}
				}
			}

			SbLogger.postMessage("Error checking complete!!","checker");

			// Integer division, e.g. 3 images totalling 100000 bytes give 33333.
			long avgSize = lngTotalImageCnt > 0 ? (lngTotalImageSize/lngTotalImageCnt) : 0;
			SbLogger.postMessage("Total Solutions: " + solutionCount,"checker");
			SbLogger.postMessage("Total Images: " + lngTotalImageCnt,"checker");
			SbLogger.postMessage("Avg Image Size: " + avgSize,"checker");
			SbLogger.postMessage("Max Image Size: " + lngMaxImageSize,"checker");
			SbLogger.postMessage("Min Image Size: " + lngMinImageSize,"checker");
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error checking BelroRia Solutions");
		} finally {
			try {
				// The writer is null if it could not be opened, and any close error is ignored.
				fwImages.close();
			}catch (Exception e) {
			}
		}
	}

	/** Log an error
	 * 
	 * @param sSolIndex
	 * @param sImage
	 * @param lSize
	 * @param sMsg
	 * @throws SbException
	 */
	private void logImageError(String sSolIndex, String sImage,
		long lSize, String sMsg) throws SbException {
		
		try {
			SbLogger.postMessage(sSolIndex + "(" + sImage + " " + 
								lSize + ") " + sMsg,"checker");
		} catch (Exception e) {
			throw new SbException(e, "Error while logging");
		}
	}

	
	/** Read XML and find all tokens for images
	 * @param sSolXML
	 * @return
	 */
	private List getImageList(String sSolXML) {

		List list = new ArrayList();
		try {
			String[] asTokens = { "src=\"", "figure=\"" };
			for (int iToken = 0; iToken < asTokens.length; iToken++) {
				String sToken = asTokens[iToken];

				// get one token index, if -1 we're done with this one
				//
				int iIndexCurrent = -1;
				while (true) {
					int iLenToken = sToken.length();
					int iIndexSrc = sSolXML.indexOf(sToken, iIndexCurrent);
					if (iIndexSrc == -1) {
						break;
					}

					// move beyond the beginning token
					String sStartOfSrc = sSolXML.substring(iIndexSrc + iLenToken);
					// now find the end token index, and slice filename
					int iIndexEndOfSrc = sStartOfSrc.indexOf('\"');
					String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
					// add filename to list, and continue past token and image name
					list.add(sFullPath);
					// Search resumes after the value, e.g. token at 10, length 5 and value "a.gif"
					// resume at 20.
					iIndexCurrent = iIndexSrc + iLenToken + sFullPath.length();
				}
			}
		} catch (Exception e) {
			SbMessage.println(e, "Error getting list of images");
		}
		return list;
	}
	
	/**
	 * this is a static method that will schedule a thread to check solutions
	 * and returns a file path where the user can view/download the results
	 * @param textcode
	 * @return
	 */
	public static String checkForErrorsAsync(final String textcode) {
		try {
			String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/" + System.currentTimeMillis();
			final File fileTmp = new File(tmp);
			fileTmp.mkdirs();
			SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/solution_checker.txt","checker");
			SbLogger.addLogListener(logListener);
			SbLogger.postMessage("Checking solutions for '" + textcode + "'", "checker");
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						BelroRiaSolutionErrorChecker chker = new BelroRiaSolutionErrorChecker();
						String tc=textcode;
						if(tc.equals("all")){
							tc="%";
						}
						chker.checkForErrors(tc);
					} catch (SbException sb1) {
						SbLogger.postMessage("Error checking solutions", "checker", sb1);
					} finally {
						// remove when complete
						SbLogger.getInstance().removeLogListener(logListener);
					}
				}
			}; // thread run
			th.start();
			String logPath = "/temp/"+ fileTmp.getName();
			return logPath;
		}
		catch (Exception e) {
			SbLogger.postMessage(e);
		}
		return null;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {

			// add logger
			SbLogger.addLogListener(new SbLoggerListenerImpl("checker"));
			SbLogger.addLogListener(new SbLoggerListenerImplFile("solution_checker.log",null));
			
			BelroRiaSolutionErrorChecker dbExport = new BelroRiaSolutionErrorChecker();
			SbUtilities.addOptions(args);
			String book = SbUtilities.getOption(null, "-book");
			String help = SbUtilities.getOption(null, "-help");
			// -help only prints usage and checks nothing.
			if (help != null) {
				System.out.println("Usage: -book=TextCodeOrWild");
			}
			else{
				dbExport.checkForErrors(book);				
			}
			// Reached only when the check succeeds.
			System.exit(0);

		} catch (Exception e) {
			SbMessage.println(e, "Error checking solutions");
		}
	}

	

}
