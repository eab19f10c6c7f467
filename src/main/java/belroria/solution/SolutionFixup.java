/*
 * Rewrites or prunes rows of the SOLUTIONS table and the image folders tied to them. main builds
 * the object, and the constructor does all of its work: it walks each non-CPM book's active
 * solutions, passes each SOLUTIONXML through doTokenReplacements and writes back any non-null
 * result. TSolutionFixup, SolutionFixup2 and SolutionFixup3 are separate passes, and because they
 * are instance methods, the full constructor pass has always run before any of them. Every pass
 * reassigns the shared _source, and checkSolution reuses whatever statement _prepSt currently
 * holds.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/**
 * Process the SOLUTIONXML of the active solutions in the Solution tables
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class SolutionFixup {
    // Data source for the current pass; the constructor and TSolutionFixup read it from
    // BelroRiaProperties, while SolutionFixup2 and SolutionFixup3 look up the data source named
    // "Belroria".
    DataSource _source;
    // Shared statement whose SQL depends on the last pass that set it: an UPDATE in the
    // constructor, then a one-parameter SELECT once TSolutionFixup runs, which checkSolution
    // depends on.
    PreparedStatement _prepSt;
    // Running total of rows updated by the constructor across all books; it is never reset, so the
    // progress lines count across book boundaries.
    int _count;

    /**
     * Run the token replacements over the SOLUTIONXML of every active
     * solution in each non-CPM book, printing a running count of the
     * solutions processed.
     * 
     * @throws SbException
     *             Any error
     */
    public SolutionFixup() throws SbException {
        try {
            // The UPDATE is prepared once and then reused for every row of every book, with only
            // its two parameters rebound.
            _source = BelroRiaProperties.getInstance().getDataSourceObject();
            _prepSt = _source.getConnection().prepareStatement(
                    "UPDATE SOLUTIONS SET SOLUTIONXML = ? WHERE PROBLEMINDEX = ?");

            // Under standard SQL, NULL titles fail NOT LIKE as well, so only titles that exist and
            // lack "CPM" anywhere are visited.
            String sSQL = "select DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE NOT LIKE '%CPM%'";
            SbRecordSet rsB = _source.getSbDBConnection()
                    .createRecordSet("", sSQL);
            
            // for each book
            for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
                // If a title were null, StringBuilder.append would write the text null, and the
                // query would then look for the literal title 'null'.
                String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");

                // quotes in the title are doubled so it stays a single SQL literal
                String sBookEscaped = sBook == null ? null : sBook.replace("'", "''");

                sSQL = new StringBuilder(
                        "select PROBLEMINDEX, SOLUTIONXML FROM SOLUTIONS S WHERE BOOKTITLE = '")
                        .append(sBookEscaped).append("' AND ACTIVE = 1").toString();

                // Each book gets its own record set, so the active rows are fetched one book at a
                // time rather than all at once.
                SbRecordSet rs = _source.getSbDBConnection()
                        .createRecordSet("", sSQL);

                // The row count is read once before the loop; a title such as O'Brien has already
                // become O''Brien above, so this query matches the stored title.
                int t = rs.getTotalRowCount();
                for (int i = 0; i < t; i++) {
                    SbRecordSetRow row = rs.getRow(i);
                    String sProbID = row.getString("PROBLEMINDEX");
                    String sXML = row.getString("SOLUTIONXML");

                    // process solution xml
                    String sNewXML = doTokenReplacements(sXML);

                    // A null result means the row is left untouched and is not counted in _count.
                    if (sNewXML == null)
                        continue;

                    // A failed update is logged and the loop goes on with the next row, so one bad
                    // row does not stop the batch.
                    try {
                        _prepSt.setString(1, sNewXML);
                        _prepSt.setString(2, sProbID);
                        _prepSt.execute();
                        _count++;
                        // Progress is printed on each multiple of 1000, for example after the
                        // 1000th and 2000th successful updates, not after every row.
                        if (_count % 1000 == 0) {
                            System.out.println("Updated: " + _count);
                        }
                    } catch (Exception se) {
                        SbLogger.postMessage(se);
                    }

                }
            }
        }

        catch (Exception e) {
            // Any failure in setup or the book and row queries is wrapped with the same message
            // used by every other pass in this class.
            throw new SbException(e, "Error creating Solution Checker object");
        }
    }

    // Checks each solution image folder against the database and empties folders whose name is not
    // an existing PROBLEMINDEX; it replaces _prepSt with the SELECT that checkSolution binds.
    public void TSolutionFixup() throws SbException {
        try {
            _source = BelroRiaProperties.getInstance().getDataSourceObject();
            _prepSt = _source
                    .getConnection()
                    .prepareStatement(
                            "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?");

            // The top-level entries of the configured image directory are each handed to the
            // recursive walk; if the directory cannot be listed, listFiles returns null and the
            // loop throws, which the catch wraps.
            String sDir = BelroRiaProperties.getInstance()
                    .getSoulutionImageDir();
            File file = new File(sDir);
            for (File f: file.listFiles()) {
                checkSolutionsInPath(f);
            }
        }

        catch (Exception e) {
            throw new SbException(e, "Error creating Solution Checker object");
        }
    }

    // A directory holding exactly one entry that has no children of its own, such as a plain file,
    // counts as a solution folder whose name is the problem index. Otherwise the walk recurses
    // into every child. For example images/a/b/123/fig.gif leads to a check of 123. A plain file
    // returns null from listFiles and ends that branch with no action.
    private void checkSolutionsInPath(File file) throws SQLException,
            IOException {
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length == 1
                && listFiles[0].listFiles() == null) {
            /** check if solution id exists */
            checkSolution(file);
        }
        else if (listFiles != null) {
            // Recursion goes depth-first; every child is visited, including plain files, which
            // stop at once because their listing is null.
            for (int i = 0; i < listFiles.length; i++) {
                checkSolutionsInPath(listFiles[i]);
            }
        }
    }

    File _fileRenameTo = new File("images_unused");

    // Binds the folder's name as the PROBLEMINDEX and checks whether any row exists; rs.next() is
    // false only when the query returns no rows.
    private void checkSolution(File file) throws SQLException, IOException {
        _prepSt.setString(1, file.getName());
        ResultSet rs = _prepSt.executeQuery();
        boolean bFound = rs.next();
        if (!bFound) {
            // A missing row is reported and the folder's contents are deleted through
            // SbFile.deleteChildren; a folder whose name matches a row is left as it is.
            System.out.println("NOT FOUND -> " + file.getName());

            SbFile.deleteChildren(file);
        }
    }

    // Pass that rewrites every solution whose XML contains the "&#9472; -" sequence, sending each
    // row through fixupXML and then updating it by PROBLEMINDEX.
    public void SolutionFixup2() throws SbException {
        try {
            String sBelroRiaDS = "Belroria";
            this._source = DataSourceManager.getInstance().getDataSource(
                    sBelroRiaDS);

            // The LIKE pattern matches the same text fixupXML replaces, so only rows that will
            // change are fetched; the last argument of createRecordSet is passed through as given.
            SbRecordSet rs = _source
                    .getSbDBConnection()
                    .createRecordSet(
                            "",
                            "SELECT PROBLEMINDEX, SOLUTIONXML FROM SOLUTIONS WHERE SOLUTIONXML LIKE '%&#9472; -%'",
                            500);

            String sPrep = "UPDATE SOLUTIONS SET SOLUTIONXML = ? WHERE PROBLEMINDEX = ?";
            PreparedStatement prep = _source.getConnection().prepareStatement(
                    sPrep);

            int iRows = rs.getTotalRowCount();

            for (int iRow = 0; iRow < iRows; iRow++) {
                SbRecordSetRow row = rs.getRow(iRow);

                String sProbID = row.getString("PROBLEMINDEX");
                String sXML = row.getString("SOLUTIONXML");

                // Each problem index is printed before its rewrite, and fixupXML then prints the
                // old and new XML, so the console shows a full trace per row.
                System.out.println(sProbID);

                sXML = fixupXML(sXML);

                prep.setString(1, sXML);
                prep.setString(2, sProbID);

                // Unlike the constructor, an update failure here has no per-row catch, so it ends
                // the pass through the outer catch and leaves rows after it unchanged.
                prep.execute();
            }
        }

        catch (Exception e) {
            throw new SbException(e, "Error creating Solution Checker object");
        }
    }

    // Pass that deletes solutions from two named books, keeping the odd-numbered problems and
    // removing the even-numbered ones.
    public void SolutionFixup3() throws SbException {
        try {
            String sBelroRiaDS = "Belroria";
            this._source = DataSourceManager.getInstance().getDataSource(
                    sBelroRiaDS);

            // Only PROBLEMINDEX is fetched here; the even or odd decision is made in Java from the
            // loaded Solution, not in SQL.
            SbRecordSet rs = _source
                    .getSbDBConnection()
                    .createRecordSet(
                            "",
                            "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE IN('Hughes98', 'Anton99')",
                            10000);

            String sPrep = "DELETE FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
            PreparedStatement prep = _source.getConnection().prepareStatement(
                    sPrep);

            int iRows = rs.getTotalRowCount();

            for (int iRow = 0; iRow < iRows; iRow++) {
                SbRecordSetRow row = rs.getRow(iRow);

                String sProbID = row.getString("PROBLEMINDEX");

                // Each row loads its full Solution through SolutionManager so that its ID can be
                // asked about the problem number.
                Solution solution = SolutionManager.getSolution(sProbID);

                // The row is deleted only when its ID reports an even problem number; every other
                // row is kept and is not printed.
                if (solution.getID().isProblemNumberEven()) {
                    System.out.println(sProbID);

                    prep.setString(1, sProbID);
                    prep.execute();
                }
            }
        }

        catch (Exception e) {
            throw new SbException(e, "Error creating Solution Checker object");
        }
    }

    // Removes the " -" that follows each "&#9472;" entity, so "&#9472; -x" becomes "&#9472;x", and
    // prints the text before and after the change.
    private String fixupXML(String sXML) {
        System.out.println("OLD: -->  " + sXML);

        // The entity and the suffix are joined into one search string so that only a " -" directly
        // after the entity is removed, not a " -" anywhere else.
        sXML = SbUtilities.replaceSubString(sXML, "&#9472;" + " -", "&#9472;");

        System.out.println("NEW: -->  " + sXML);
        System.out.println("----------------");

        return sXML;
    }

    /**
     * Return list of image names from solution xml
     * 
     * @param sSolXML
     * @return List
     */
    private List getImageList(final String sSolXML) {
        // Paths from src=" attributes are added first, then those from figure=" attributes, each
        // group in document order.
        List list = new ArrayList();

        try {
            String asTokens[] = { "src=\"", "figure=\"", };

            for (int iToken = 0; iToken < asTokens.length; iToken++) {
                String sToken = asTokens[iToken];

                // Starting at -1 works because String.indexOf treats a negative start as 0.
                int iIndexCurrent = -1;

                for (;;) {

                    int iLenToken = sToken.length();
                    int iIndexSrc = sSolXML.indexOf(sToken, iIndexCurrent);
                    if (iIndexSrc == -1)
                        break;

                    // The path runs from just after the token up to the next double quote; with no
                    // closing quote, substring gets -1 and throws, and the catch returns the paths
                    // found so far.
                    String sStartOfSrc = sSolXML.substring(iIndexSrc
                            + iLenToken);

                    int iIndexEndOfSrc = sStartOfSrc.indexOf('\"');
                    String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);

                    list.add(sFullPath);

                    // The next search starts at the token's index plus the path length; for
                    // src="a.gif" at index 5 that is 10, which is past the start of the token just
                    // matched.
                    iIndexCurrent = iIndexSrc + sFullPath.length();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null input, is logged and the partial or empty
            // list is still returned.
            SbMessage.println(e, "Error getting list of images");
        }
        return list;
    }

    

    // The constructor treats a null return as "leave this row unchanged", and an exception here
    // aborts the whole constructor pass.
    private String doTokenReplacements(String xml) throws Exception {
        return null;
    }

    public static void main(String[] args) {
        try {
            // Standalone mode and a verbose log listener are set before construction, because the
            // constructor does all of its database work while it runs.
            SbUtilities.isStandAlone(true);
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
            
            new SolutionFixup();

            // Printed only when the constructor returns normally; a failure skips this line and
            // goes to the logger.
            System.out.println("Complete!!");

        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }

   

    // Each entry holds three strings: a belroria token tag, then two replacement forms. Where the
    // two forms differ, the second wraps the entity in <i> italics and the third is the bare
    // entity, as with alphaSign. Other rows give an HTML entity, or the same tag with an align
    // attribute of middle or top, in both columns.
    String _tokenReplacements[][] = {
            
            { "<belroria:token=alphaSign/>", "<i>&alpha;</i>",
                    "&alpha;", },
            { "<belroria:token=betaSign/>", "<i>&beta;</i>",
                    "&beta;", },
            {
                    "<belroria:token=gammaSign/>",
                    "<belroria:token=gammaSign align=middle/>",
                    "<belroria:token=gammaSign align=middle/>", },
            { "<belroria:token=capgammaSign/>", "&Gamma;",
                    "&Gamma;", },
            { "<belroria:token=deltaSign/>", "<i>&delta;</i>",
                    "&delta;", },
            { "<belroria:token=capdeltaSign/>", "&Delta;",
                    "&Delta;", },
            { "<belroria:token=epsilonSign/>", "<i>&epsilon;</i>",
                    "&epsilon;", },
            { "<belroria:token=zetaSign/>", "<i>&zeta;</i>",
                    "&zeta;", },
            { "<belroria:token=etaSign/>", "<i>&eta;</i>",
                    "&eta;", },
            { "<belroria:token=thetaSign/>", "<i>&theta;</i>",
                    "&theta;", },
            { "<belroria:token=capthetaSign/>", "&Theta;",
                    "&Theta;", },
            { "<belroria:token=iotaSign/>", "<i>&iota;</i>",
                    "&iota;", },
            { "<belroria:token=kappaSign/>", "<i>&kappa;</i>",
                    "&kappa;", },
            { "<belroria:token=lambdaSign/>", "<i>&lambda;</i>",
                    "&lambda;", },
            { "<belroria:token=caplambdaSign/>", "&Lambda;",
                    "&Lambda;", },
            { "<belroria:token=muSign/>", "<i>&mu;</i>",
                    "&mu;", },
            { "<belroria:token=nuSign/>", "<i>&nu;</i>",
                    "&nu;", },
            { "<belroria:token=xiSign/>", "<i>&xi;</i>",
                    "&xi;", },
            { "<belroria:token=capxiSign/>", "&Xi;",
                    "&Xi;", },
            { "<belroria:token=omicronSign/>", "<i>&omicron;</i>",
                    "&omicron;", },
            { "<belroria:token=piSign/>", "<i>&pi;</i>",
                    "&pi;", },
            { "<belroria:token=cappiSign/>", "&Pi;",
                    "&Pi;", },
            { "<belroria:token=rhoSign/>", "<i>&rho;</i>",
                    "&rho;", },
            { "<belroria:token=sigmaSign/>", "<i>&sigma;</i>",
                    "&sigma;", },
            { "<belroria:token=capsigmaSign/>", "&Sigma;",
                    "&Sigma;", },
            { "<belroria:token=tauSign/>", "<i>&tau;</i>",
                    "&tau;", },
            { "<belroria:token=upsilonSign/>", "<i>&upsilon;</i>",
                    "&upsilon;", },
            { "<belroria:token=phiSign/>", "<i>&phi;</i>",
                    "&phi;", },
            { "<belroria:token=capphiSign/>", "&Phi;",
                    "&Phi;", },
            { "<belroria:token=chiSign/>", "<i>&chi;</i>",
                    "&chi;", },
            { "<belroria:token=psiSign/>", "<i>&psi;</i>",
                    "&psi;", },
            { "<belroria:token=cappsiSign/>", "&Psi;",
                    "&Psi;", },
            { "<belroria:token=omegaSign/>", "<i>&omega;</i>",
                    "&omega;", },
            { "<belroria:token=capomegaSign/>", "&Omega;",
                    "&Omega;", },
            
            {
                    "<belroria:token=approxEqualSign/>",
                    "<belroria:token=approxEqualSign align=middle/>",
                    "<belroria:token=approxEqualSign align=middle/>", },
            { "<belroria:token=primeSign/>", "&prime;",
                    "&prime;", },
            { "<belroria:token=doubleprimeSign/>", "&Prime;",
                    "&Prime;", },
            { "<belroria:token=plus_minusSign/>", "&plusmn;",
                    "&plusmn;", },
            { "<belroria:token=timesSign/>",
                    "<belroria:token=timesSign align=middle/>",
                    "<belroria:token=timesSign align=middle/>", },
            
            { "<belroria:token=divideSign/>",
                    "<belroria:token=divideSign align=middle/>",
                    "<belroria:token=divideSign align=middle/>", },
            { "<belroria:token=imaginaryPartSign/>",
                    "<belroria:token=imaginaryPartSign align=top/>",
                    "<belroria:token=imaginaryPartSign align=top/>", },
            { "<belroria:token=realPartSign/>",
                    "<belroria:token=realPartSign align=top/>",
                    "<belroria:token=realPartSign align=top/>", },
            { "<belroria:token=alefsymSign/>",
                    "<belroria:token=alefsymSign align=middle/>",
                    "<belroria:token=alefsymSign align=middle/>", },
            {
                    "<belroria:token=leftArrowSign/>",
                    "<belroria:token=leftArrowSign align=middle/>",
                    "<belroria:token=leftArrowSign align=middle/>", },
            { "<belroria:token=rightArrowSign/>",
                    "<belroria:token=rightArrowSign align=middle/>",
                    "<belroria:token=rightArrowSign align=middle/>", },
            { "<belroria:token=downArrowSign/>",
                    "<belroria:token=downArrowSign align=top/>",
                    "<belroria:token=downArrowSign align=top/>", },
            {
                    "<belroria:token=leftRightArrowSign/>",
                    "<belroria:token=leftRightArrowSign align=middle/>",
                    "<belroria:token=leftRightArrowSign align=middle/>", },
            { "<belroria:token=partialSign/>", "&part;",
                    "&part;", },
            { "<belroria:token=emptySetSign/>",
                    "<belroria:token=emptySetSign align=middle/>",
                    "<belroria:token=emptySetSign align=middle/>", },
            { "<belroria:token=nablaSign/>",
                    "<belroria:token=nablaSign align=top/>",
                    "<belroria:token=nablaSign align=top/>", },
            {
                    "<belroria:token=elementOfSign/>",
                    "<belroria:token=elementOfSign align=middle/>",
                    "<belroria:token=elementOfSign align=middle/>", },
            {
                    "<belroria:token=notElementOfSign/>",
                    "<belroria:token=notElementOfSign align=middle/>",
                    "<belroria:token=notElementOfSign align=middle/>", },
            { "<belroria:token=o-circSign/>",
                    "<belroria:token=o-circSign align=top/>",
                    "<belroria:token=o-circSign align=top/>", },
            { "<belroria:token=O-circSign/>",
                    "<belroria:token=O-circSign align=top/>",
                    "<belroria:token=O-circSign align=top/>", },
            {
                    "<belroria:token=lessThanSign/>",
                    "<belroria:token=lessThanSign align=middle/>",
                    "<belroria:token=lessThanSign align=middle/>", },
            {
                    "<belroria:token=greaterThanSign/>",
                    "<belroria:token=greaterThanSign align=middle/>",
                    "<belroria:token=greaterThanSign align=middle/>", },
            { "<belroria:token=dotcircleSign/>",
                    "<belroria:token=dotcircleSign align=top/>",
                    "<belroria:token=dotcircleSign align=top/>", },
            { "<belroria:token=infinitySign/>",
                    "<belroria:token=infinitySign align=middle/>",
                    "<belroria:token=infinitySign align=middle/>", },
            { "<belroria:token=angleSign/>",
                    "<belroria:token=angleSign align=middle/>",
                    "<belroria:token=angleSign align=middle/>", },
            {
                    "<belroria:token=intersectionSign/>",
                    "<belroria:token=intersectionSign align=middle/>",
                    "<belroria:token=intersectionSign align=middle/>", },
            { "<belroria:token=unionSign/>",
                    "<belroria:token=unionSign align=middle/>",
                    "<belroria:token=unionSign align=middle/>", },
            {
                    "<belroria:token=congruentSign/>",
                    "<belroria:token=congruentSign align=middle/>",
                    "<belroria:token=congruentSign align=middle/>", },
            { "<belroria:token=notEqualSign/>",
                    "<belroria:token=notEqualSign align=middle/>",
                    "<belroria:token=notEqualSign align=middle/>", },
            {
                    "<belroria:token=identicalToSign/>",
                    "<belroria:token=identicalToSign align=middle/>",
                    "<belroria:token=identicalToSign align=middle/>", },
            { "<belroria:token=lessEqSign/>",
                    "<belroria:token=lessEqSign align=middle/>",
                    "<belroria:token=lessEqSign align=middle/>", },
            {
                    "<belroria:token=greaterEqSign/>",
                    "<belroria:token=greaterEqSign align=middle/>",
                    "<belroria:token=greaterEqSign align=middle/>", },
            { "<belroria:token=subsetOfSign/>",
                    "<belroria:token=subsetOfSign align=middle/>",
                    "<belroria:token=subsetOfSign align=middle/>", },
            { "<belroria:token=supersetOfSign/>",
                    "<belroria:token=supersetOfSign align=middle/>",
                    "<belroria:token=supersetOfSign align=middle/>", },
            { "<belroria:token=notSubsetOfSign/>",
                    "<belroria:token=notSubsetOfSign align=middle/>",
                    "<belroria:token=notSubsetOfSign align=middle/>", },
            {
                    "<belroria:token=subsetOforEqualToSign/>",
                    "<belroria:token=subsetOforEqualToSign align=middle/>",
                    "<belroria:token=subsetOforEqualToSign align=middle/>", },
            {
                    "<belroria:token=supersetOforEqualToSign/>",
                    "<belroria:token=supersetOforEqualToSign align=middle/>",
                    "<belroria:token=supersetOforEqualToSign align=middle/>", },
            {
                    "<belroria:token=perpendicularSign/>",
                    "<belroria:token=perpendicularSign align=middle/>",
                    "<belroria:token=perpendicularSign align=middle/>", },
            {
                    "<belroria:token=dotOperatorSign/>",
                    "<belroria:token=dotOperatorSign align=middle/>",
                    "<belroria:token=dotOperatorSign align=middle/>", },
            {
                    "<belroria:token=leftAngleBracketSign/>",
                    "<belroria:token=leftAngleBracketSign align=top/>",
                    "<belroria:token=leftAngleBracketSign align=top/>", },
            {
                    "<belroria:token=rightAngleBracketSign/>",
                    "<belroria:token=rightAngleBracketSign align=top/>",
                    "<belroria:token=rightAngleBracketSign align=top/>", },
            { "<belroria:token=multSign/>", "&middot;",
                    "&middot;", },
            {
                    "<belroria:token=compositionSign/>",
                    "<belroria:token=compositionSign align=middle/>",
                    "<belroria:token=compositionSign align=middle/>", },
            { "<belroria:token=centsSign/>",
                    "<belroria:token=centsSign align=middle/>",
                    "<belroria:token=centsSign align=middle/>", },
            { "<belroria:token=radicalSign/>", "&radic;",
                    "&radic;", }, };
}
