/*
 * Declares what a solution store must provide: reading one Solution, counting and removing
 * solutions for a ProblemID, reading, saving and deleting comments keyed by a guid, listing
 * comments since a date, and looking up book information and the books in a category.
 */
package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.ProblemID;

import java.sql.Connection;

import sb.client.data.SbRecordSet;

public interface SolutionReader {

	/**
	 * Unlike the other methods, this one takes its Connection from the caller.
	 */
	public abstract Solution readSolution(Connection conn, String partNumber,
			String problemIndex) throws BelroRiaException;

	public abstract int countRemoveSolutionCandiates(ProblemID pid)
			throws BelroRiaException;

	public abstract int removeSolutions(ProblemID pid) throws BelroRiaException;
	public abstract String getComments(String guid) throws BelroRiaException;

	public abstract SbRecordSet getCommentsSinceDate(String sqlFriendlyDate) throws BelroRiaException;
	
	public abstract SbRecordSet getCommentsUserSinceDate(String sqlFriendlyDate) throws BelroRiaException;

	public abstract void deleteComments(String guid) throws BelroRiaException;

	public abstract void saveComments(String guid, String comments) throws BelroRiaException;
	
	public abstract void saveCommentsUser(String guid, String history, String json)
			throws BelroRiaException;
	

	public abstract BookInfo getBookInfo(String book) throws BelroRiaException;

	public abstract String[] getBooksInCatagory(String cat)
			throws BelroRiaException;

}
