/*
 * Rewrites symbol tokens in the stored solution XML of every active problem whose book title
 * starts with a given prefix, then regenerates each changed problem's static index.html. The
 * constructor does all the work: it lists matching titles, reads each active problem's XML through
 * a prepared query, and passes it to doTokenReplacements. When that returns changed text, the
 * constructor writes it back with a prepared update, then reloads the solution and renders its
 * HTML to disk. Titles starting with CPM get plain entity replacements and other titles get italic
 * or aligned forms, both drawn from one replacement table. A replacement never contains its own
 * search token, so a second run finds nothing to change.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class SolutionFixupTokens {

	/**
	 * Data source taken from BelroRiaProperties; both prepared statements are created from its
	 * getConnection() and reused for every problem in the run.
	 */
	DataSource _source;
	/**
	 * Writes new SOLUTIONXML for one PROBLEMINDEX; parameter 1 is the XML, parameter 2 the index.
	 */
	PreparedStatement _prepSt;
	/**
	 * Reads the current SOLUTIONXML for one PROBLEMINDEX; only the first row of its result is
	 * used.
	 */
	PreparedStatement _prepQry;
	/**
	 * Number of problems whose XML changed and whose update and HTML write ran without throwing;
	 * it drives a progress line every 1000.
	 */
	int _count;
	
	/**
	 * Runs the whole fix-up during construction. The book argument is a title prefix: "CPM" covers
	 * every title starting with CPM, and "%" yields the pattern "%%", which matches all titles.
	 */
	public SolutionFixupTokens(String book) throws SbException {
		
		try {
		    System.out.println("Fixing tokens for: " + book);
		    
		    // Root under which regenerated pages are written, as
		    // basePath/solutionPath/problemIndex/index.html.
		    String basePath = BelroRiaProperties.getInstance().getSoulutionImageDir();
		    
			_source = BelroRiaProperties.getInstance().getDataSourceObject();
			_prepSt = _source.getConnection().prepareStatement(
							"UPDATE SOLUTIONS SET SOLUTIONXML = ? WHERE PROBLEMINDEX = ?");
			
			_prepQry = _source.getConnection().prepareStatement(
			"SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
			
			
			// DISTINCT with ORDER BY returns each matching title once, in sorted order, so books
			// are processed alphabetically.
			String sSQL = "select DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE LIKE '" + escapeSql(book) + "%' ORDER BY BOOKTITLE";
			SbRecordSet rsB = _source.getSbDBConnection().createRecordSet(
						"", sSQL);
			
			for (int iB=0;iB < rsB.getTotalRowCount();iB++) {
				String sBook = (String)rsB.getColumnValue(iB,"BOOKTITLE");
				System.out.println("** updating book: " + sBook);
				
				// Only problems with ACTIVE = 1 are fixed; inactive ones keep their old tokens.
				sSQL = "select PROBLEMINDEX FROM SOLUTIONS S WHERE BOOKTITLE = '" + escapeSql(sBook) + "' AND ACTIVE = 1";			
				SbRecordSet rs = _source.getSbDBConnection().createRecordSet(
						"", sSQL);
				int t = rs.getTotalRowCount();
				for (int i=0;i<t;i++) {
					SbRecordSetRow row = rs.getRow(i);
					String sID = row.getString("PROBLEMINDEX");
					
					_prepQry.setString(1,sID);
					
					ResultSet rsXML = _prepQry.executeQuery();
					// A problem listed by the first query but with no row here is reported and
					// skipped, with nothing updated or written for it.
					if (!rsXML.next()) {
					    System.out.println("ERROR: Could not get XML for " + sID); 
					}
					else {
					    String sXML = rsXML.getString(1);
					    
						
						boolean isCPM = false;
						// Case is ignored, so a title starting with cpm or Cpm also selects the
						// CPM column.
						if (sBook.toUpperCase().startsWith("CPM")) {
							isCPM = true;
						}
						
						// Printed before the token lines that doTokenReplacements emits, so each
						// list of changes follows its problem index.
						System.out.println(sID);
						String sNewXML = doTokenReplacements(isCPM,sXML);
						// Null means no token matched, so an unchanged problem causes neither a
						// database write nor a regenerated file.
						if (sNewXML != null) {
							_prepSt.setString(1,sNewXML);
							_prepSt.setString(2,sID);
							// Failures from here on affect only this problem: they are logged by
							// the catch below and the loop moves on to the next index.
							try {
								int updated = _prepSt.executeUpdate();
								// A row count other than one is only reported; the HTML is still
								// regenerated and the problem still counted.
								if (updated != 1) {
									System.out.println("** Error updating solution");
								}
								
								// The solution is fetched only after the update has run, so
								// rendering starts from a reload rather than from the XML held in
								// this method.
								Solution solution = SolutionManager.getSolution(sID);
                                String html = solution.getProcessedHTML();        
                            	// Example: basePath images, solution path alg/ch2 and index 501
                            	// give images/alg/ch2/501/index.html.
                            	String path = basePath + "/" + solution.getSolutionPath() + "/";
                            	SbFile sf = new SbFile(path + sID + "/index.html");
                            	sf.setFileContents(html);
                            	sf.writeFileOut();
                            	
								_count++;
								if (_count % 1000 == 0) {
									System.out.println("** Updated: " + _count);
								}
							}
							catch(Exception se) {
								SbLogger.postMessage(se);
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			// A failure outside the per-problem block, such as a failed query, stops processing;
			// books and problems already done keep their changes.
			throw new SbException(e,"Error creating Solution Checker object");
		}
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null value returns null, which string concatenation
		// turns into the text null inside the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Applies every row of _tokenReplacements in order and returns the result, or null when
	 * nothing changed. isCPM chooses column 2 over column 1 of each row: alphaSign becomes
	 * <i>&alpha;</i> for most books and plain &alpha; for CPM titles. Each row works on the output
	 * of earlier rows.
	 */
	private String doTokenReplacements(boolean isCPM, String xml) throws Exception {
		
		
		String newXML = xml;
	
		// CPM books use the plain entity column, all others the italic/aligned one
		int replaceIndex = -1;
		if (isCPM) {
			replaceIndex = 2;
		}
		else {
			replaceIndex = 1;
		}
		int t = _tokenReplacements.length;
		for (int i=0;i<t;i++) {

			String changeXML = SbUtilities.replaceSubString(newXML,
					_tokenReplacements[i][0],
					_tokenReplacements[i][replaceIndex]);
			
			// A hit is detected by comparing the text before and after; only rows that altered the
			// text are logged.
			if (!changeXML.equals(newXML)) {
				System.out.println("  " + _tokenReplacements[i][0] + " -> " + _tokenReplacements[i][replaceIndex]);
				newXML = changeXML;
			}
		}
		
		// Compared against the original input, so the caller can treat null as no work needed.
		if (newXML.equals(xml)) {
			return null;
		}
		else {
			return newXML;
		}
	}
	

    /**
     * Command-line entry: reads the book prefix, switches SbUtilities to standalone mode and adds
     * a verbose log listener before running the fix-up. On success it prints Complete!! and exits
     * with status 0; on failure it logs the exception and returns without calling exit.
     */
    public static void main(String args[]) {
        try {
        	SbUtilities.addOptions(args);

        	String book = SbUtilities.getOption("%","book");
        	SbUtilities.isStandAlone(true);
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
           	new SolutionFixupTokens(book);
            System.out.println("Complete!!");
            System.exit(0);
        }
        catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }

    
    /**
     * Each row is {token to find, replacement for non-CPM titles, replacement for CPM titles},
     * applied top to bottom. This instance field is declared after the constructor but is
     * initialised before the constructor body runs, so doTokenReplacements can use it during
     * construction. Where both replacements add an align attribute to the same token, the new text
     * no longer matches the search string, so a rerun leaves it alone.
     */
    String [][] _tokenReplacements = {
    		{ "<belroria:token=alphaSign/>","<i>&alpha;</i>","&alpha;" },
    		{ "<belroria:token=betaSign/>","<i>&beta;</i>","&beta;" },
    		{ "<belroria:token=gammaSign/>","<belroria:token=gammaSign align=middle/>","<belroria:token=gammaSign align=middle/>" },
    		{ "<belroria:token=capgammaSign/>","&Gamma;","&Gamma;" },
    		{ "<belroria:token=deltaSign/>","<i>&delta;</i>","&delta;" },  
    		{ "<belroria:token=capdeltaSign/>","&Delta;","&Delta;" },  
    		{ "<belroria:token=epsilonSign/>","<i>&epsilon;</i>","&epsilon;" },  
    		{ "<belroria:token=zetaSign/>","<i>&zeta;</i>","&zeta;" },  
    		{ "<belroria:token=etaSign/>","<i>&eta;</i>","&eta;" },  
    		{ "<belroria:token=thetaSign/>","<i>&theta;</i>","&theta;" },  
    		{ "<belroria:token=capthetaSign/>","&Theta;","&Theta;" },  
    		{ "<belroria:token=iotaSign/>","<i>&iota;</i>","&iota;" },  
    		{ "<belroria:token=kappaSign/>","<i>&kappa;</i>","&kappa;" },  
    		{ "<belroria:token=lambdaSign/>","<i>&lambda;</i>","&lambda;" },  
    		{ "<belroria:token=caplambdaSign/>","&Lambda;","&Lambda;" },  
    		{ "<belroria:token=muSign/>","<i>&mu;</i>","&mu;" },  
    		{ "<belroria:token=nuSign/>","<i>&nu;</i>","&nu;" },  
    		{ "<belroria:token=xiSign/>","<i>&xi;</i>","&xi;" },  
    		{ "<belroria:token=capxiSign/>","&Xi;","&Xi;" },  
    		{ "<belroria:token=omicronSign/>","<i>&omicron;</i>","&omicron;" },  
    		{ "<belroria:token=piSign/>","<i>&pi;</i>","&pi;" },  
    		{ "<belroria:token=cappiSign/>","&Pi;","&Pi;" },  
    		{ "<belroria:token=rhoSign/>","<i>&rho;</i>","&rho;" },  
    		{ "<belroria:token=sigmaSign/>","<i>&sigma;</i>","&sigma;" },  
    		{ "<belroria:token=capsigmaSign/>","&Sigma;","&Sigma;" },  
    		{ "<belroria:token=tauSign/>","<i>&tau;</i>","&tau;" },  
    		{ "<belroria:token=upsilonSign/>","<i>&upsilon;</i>","&upsilon;" },  
    		{ "<belroria:token=phiSign/>","<i>&phi;</i>","&phi;" },  
    		{ "<belroria:token=capphiSign/>","&Phi;","&Phi;" },  
    		{ "<belroria:token=chiSign/>","<i>&chi;</i>","&chi;" },  
    		{ "<belroria:token=psiSign/>","<i>&psi;</i>","&psi;" },  
    		{ "<belroria:token=cappsiSign/>","&Psi;","&Psi;" },  
    		{ "<belroria:token=omegaSign/>","<i>&omega;</i>","&omega;" },  
    		{ "<belroria:token=capomegaSign/>","&Omega;","&Omega;" },  
    		{ "<belroria:token=approxEqualSign/>","<belroria:token=approxEqualSign align=middle/>","<belroria:token=approxEqualSign align=middle/>" },  
    		{ "<belroria:token=primeSign/>","&prime;","&prime;" },  
    		{ "<belroria:token=doubleprimeSign/>","&Prime;","&Prime;" },  
    		{ "<belroria:token=plus_minusSign/>","&plusmn;","&plusmn;" },  
    		{ "<belroria:token=timesSign/>","<belroria:token=timesSign align=middle/>","<belroria:token=timesSign align=middle/>" },  
    		{ "<belroria:token=divideSign/>","<belroria:token=divideSign align=middle/>","<belroria:token=divideSign align=middle/>" },  
    		{ "<belroria:token=imaginaryPartSign/>","<belroria:token=imaginaryPartSign align=top/>","<belroria:token=imaginaryPartSign align=top/>" },  
    		{ "<belroria:token=realPartSign/>","<belroria:token=realPartSign align=top/>","<belroria:token=realPartSign align=top/>" },  
    		{ "<belroria:token=alefsymSign/>","<belroria:token=alefsymSign align=middle/>","<belroria:token=alefsymSign align=middle/>" },  
    		{ "<belroria:token=leftArrowSign/>","<belroria:token=leftArrowSign align=middle/>","<belroria:token=leftArrowSign align=middle/>" },  
    		{ "<belroria:token=rightArrowSign/>","<belroria:token=rightArrowSign align=middle/>","<belroria:token=rightArrowSign align=middle/>" },  
    		{ "<belroria:token=downArrowSign/>","<belroria:token=downArrowSign align=top/>","<belroria:token=downArrowSign align=top/>" },  
    		{ "<belroria:token=leftRightArrowSign/>","<belroria:token=leftRightArrowSign align=middle/>","<belroria:token=leftRightArrowSign align=middle/>" },  
    		{ "<belroria:token=partialSign/>","&part;","&part;" },  
    		{ "<belroria:token=emptySetSign/>","<belroria:token=emptySetSign align=middle/>","<belroria:token=emptySetSign align=middle/>" },  
    		{ "<belroria:token=nablaSign/>","<belroria:token=nablaSign align=top/>","<belroria:token=nablaSign align=top/>" },  
    		{ "<belroria:token=elementOfSign/>","<belroria:token=elementOfSign align=middle/>","<belroria:token=elementOfSign align=middle/>" },  
    		{ "<belroria:token=notElementOfSign/>","<belroria:token=notElementOfSign align=middle/>","<belroria:token=notElementOfSign align=middle/>" },  
    		{ "<belroria:token=o-circSign/>","<belroria:token=o-circSign align=top/>","<belroria:token=o-circSign align=top/>" },  
    		{ "<belroria:token=O-circSign/>","<belroria:token=O-circSign align=top/>","<belroria:token=O-circSign align=top/>" },  
    		{ "<belroria:token=lessThanSign/>","<belroria:token=lessThanSign align=middle/>","<belroria:token=lessThanSign align=middle/>" },  
    		{ "<belroria:token=greaterThanSign/>","<belroria:token=greaterThanSign align=middle/>","<belroria:token=greaterThanSign align=middle/>" },  
    		{ "<belroria:token=dotcircleSign/>","<belroria:token=dotcircleSign align=top/>","<belroria:token=dotcircleSign align=top/>" },  
    		{ "<belroria:token=infinitySign/>","<belroria:token=infinitySign align=middle/>","<belroria:token=infinitySign align=middle/>" },  
    		{ "<belroria:token=angleSign/>","<belroria:token=angleSign align=middle/>","<belroria:token=angleSign align=middle/>" },  
    		{ "<belroria:token=intersectionSign/>","<belroria:token=intersectionSign align=middle/>","<belroria:token=intersectionSign align=middle/>" },  
    		{ "<belroria:token=unionSign/>","<belroria:token=unionSign align=middle/>","<belroria:token=unionSign align=middle/>" },  
    		{ "<belroria:token=congruentSign/>","<belroria:token=congruentSign align=middle/>","<belroria:token=congruentSign align=middle/>" },  
    		{ "<belroria:token=notEqualSign/>","<belroria:token=notEqualSign align=middle/>","<belroria:token=notEqualSign align=middle/>" },  
    		{ "<belroria:token=identicalToSign/>","<belroria:token=identicalToSign align=middle/>","<belroria:token=identicalToSign align=middle/>" },  
    		{ "<belroria:token=lessEqSign/>","<belroria:token=lessEqSign align=middle/>","<belroria:token=lessEqSign align=middle/>" },  
    		{ "<belroria:token=greaterEqSign/>","<belroria:token=greaterEqSign align=middle/>","<belroria:token=greaterEqSign align=middle/>" },  
    		{ "<belroria:token=subsetOfSign/>","<belroria:token=subsetOfSign align=middle/>","<belroria:token=subsetOfSign align=middle/>" },  
    		{ "<belroria:token=supersetOfSign/>","<belroria:token=supersetOfSign align=middle/>","<belroria:token=supersetOfSign align=middle/>" },  
    		{ "<belroria:token=notSubsetOfSign/>","<belroria:token=notSubsetOfSign align=middle/>","<belroria:token=notSubsetOfSign align=middle/>" },  
    		{ "<belroria:token=subsetOforEqualToSign/>","<belroria:token=subsetOforEqualToSign align=middle/>","<belroria:token=subsetOforEqualToSign align=middle/>" },  
    		{ "<belroria:token=supersetOforEqualToSign/>","<belroria:token=supersetOforEqualToSign align=middle/>","<belroria:token=supersetOforEqualToSign align=middle/>" },  
    		{ "<belroria:token=perpendicularSign/>","<belroria:token=perpendicularSign align=middle/>","<belroria:token=perpendicularSign align=middle/>" },  
    		{ "<belroria:token=dotOperatorSign/>","<belroria:token=dotOperatorSign align=middle/>","<belroria:token=dotOperatorSign align=middle/>" },  
    		{ "<belroria:token=leftAngleBracketSign/>","<belroria:token=leftAngleBracketSign align=top/>","<belroria:token=leftAngleBracketSign align=top/>" },  
    		{ "<belroria:token=rightAngleBracketSign/>","<belroria:token=rightAngleBracketSign align=top/>","<belroria:token=rightAngleBracketSign align=top/>" },  
    		{ "<belroria:token=multSign/>","&middot;","&middot;" },  
    		{ "<belroria:token=compositionSign/>","<belroria:token=compositionSign align=middle/>","<belroria:token=compositionSign align=middle/>" },  
    		{ "<belroria:token=centsSign/>","<belroria:token=centsSign align=middle/>","<belroria:token=centsSign align=middle/>" },
    		{ "<belroria:token=radicalSign/>","&radic;","&radic;" }
	};
}
