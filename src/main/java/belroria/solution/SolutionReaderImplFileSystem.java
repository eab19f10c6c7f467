/*
 * Reads solutions straight from XML files on disk, resolving a GUID through the ProblemIndex
 * singleton to a ProblemID and its file path. The file's parent directory goes to the parser as
 * the image directory, and no dynamic tutor data is supplied. The comment, removal and book
 * methods return empty or null values or do nothing, except saveCommentsUser, which throws.
 */
package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.ProblemID;
import belroria.ProblemIndex;

import java.io.File;
import java.sql.Connection;

import sb.client.data.SbRecordSet;
import sb.util.SbFile;

/** Read Solutions from the File System
 *
 */

public class SolutionReaderImplFileSystem implements SolutionReader {

    public SolutionReaderImplFileSystem() {
    }

    public void releaseResources() {
    }

    /**
     * Ignores conn. Only the first parsed solution is returned, and any failure other than
     * BelroRiaException, such as an unreadable file, is reported as solution not found with the
     * cause's message.
     */
    @Override
    public Solution readSolution(Connection conn, String sSourceGUID, String sTemplateDir) throws BelroRiaException {
        try {
            // map the solution guid to a ProblemID and retrieve the path of its .xml file
        	ProblemID probID = ProblemIndex.getInstance().mapSolutionGUID(sSourceGUID);
            String sPath = probID.getPathToXML();

            File solFile = new File(sPath);
            String solutionPath = solFile.getParent();
            String sXML = new SbFile(sPath).getFileContents().toString();

            Solution[] solutions = SolutionParser.parseXML(sXML, null, sTemplateDir, solutionPath);
            return solutions[0];
        } catch (BelroRiaException se) {
            throw se;
        } catch (Exception e) {
            throw new BelroRiaExceptionSolutionNotFound(e.getMessage());
        }
    }

    /**
     * Nothing is removed from disk here, so both the count and the removal report zero.
     */
    @Override
	public int countRemoveSolutionCandiates(ProblemID prob) throws BelroRiaException {
        return 0;
    }

    @Override
	public int removeSolutions(ProblemID prob) throws BelroRiaException {
        return 0;
    }

    @Override
	public String getComments(String sProblemGUID) throws BelroRiaException {
        return "";
    }

    /**
     * Returns null, not an empty record set; the user-comment variant below does the same.
     */
    @Override
	public SbRecordSet getCommentsSinceDate(String sDateSince) throws BelroRiaException {
        return null;
    }

    @Override
    public SbRecordSet getCommentsUserSinceDate(String sDateSince) throws BelroRiaException {
        return null;
    }

    @Override
	public void deleteComments(String sProblemGUI) throws BelroRiaException {
    }

    @Override
	public void saveComments(String sProblemGUID, String sComments) throws BelroRiaException {

    }

    @Override
    public void saveCommentsUser(String sProblemGUID, String sUserInfo, String sComments) throws BelroRiaException {
        throw new BelroRiaException("Not implemented");
    }

    @Override
    public BookInfo getBookInfo(String sBookKey) throws BelroRiaException {
        return null;
    }

    @Override
    public String[] getBooksInCatagory(String sCatagory) throws BelroRiaException {
        return null;
    }
}
