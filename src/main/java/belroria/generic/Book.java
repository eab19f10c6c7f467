package belroria.generic;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetIterator;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

/** A Book contains chapters
 * 
 */
public class Book {
	String title;
	String textCode;
	BookInfo info;
	
	/** Collection of Chapter objects
	 * 
	 */
	List chapters = new ArrayList();
	
	/** Creates an empty book
	 * 
	 */
	public Book() {
	} 

	/** Load Book object
	 * 
	 * @param title
	 * @throws BelroRiaException
	 */
	public Book(String title) throws BelroRiaException {
		// One connection loads the whole tree. It is handed to every Chapter and from there to its
		// sections, and it is closed in the inner finally once loading ends.
		Connection conn = null;
		try {
		    conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			// load chapter entries from BOOK_TOC
			textCode = title;
			SbLogger.postMessage("Loading book '" + title + "'");
			// BOOK_TOC level 2 rows are chapters. Level 3 rows whose PARENT is a chapter's ID are
			// that chapter's sections.
			String sql = "select ID, TITLE, TITLE_NUMBER FROM BOOK_TOC WHERE LEVEL = 2 AND TEXTCODE = ? order by TITLE";
			
			try {
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setString(1, textCode);
				SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "books");
				SbRecordSetIterator iter = new SbRecordSetIterator(rs);
				
				while (iter.hasNext()) {
					SbRecordSetRow row = iter.nextRow();
					
					int id = SbUtilities.getInt(row.getColumnValue("ID"));
					Chapter chap = new Chapter(this, id, row.getString("TITLE_NUMBER"), row.getString("TITLE"), conn);
					chapters.add(chap);
				}
				
				if (chapters.size() == 0) 
					SbLogger.postMessage("No chapters: " + ps.toString());

				// link each problem to its neighbours in book order
				Problem[] problems = getProblems();
				// Starts at 1 so each adjacent pair is linked. With A, B, C: A.next=B, B.prev=A,
				// B.next=C, C.prev=B. The first problem gets no prev and the last gets no next.
				// With zero or one problem nothing is linked.
				for (int p = 1; p < problems.length; p++) {
					problems[p - 1].nextGUID = problems[p].getProblemID().getGUID();
					problems[p].prevGUID = problems[p - 1].getProblemID().getGUID();
				}

				// The constructor argument is kept as textCode. The title shown to users comes
				// from BookInfo.
				info = BookInfoManager.getInstance().getBookInfo(textCode);
				this.title = info.getTitle();
			}
			finally {
				if (conn != null)
					conn.close();
			}
		} catch (Exception e) {
			// Any failure, including one from a Chapter, reaches the caller as a BelroRiaException
			// naming this book.
			throw new BelroRiaException(e, "Error creating Book object '" + title + "'");
		}
	}
	
	/** Get the textcode associated with this book
	 * 
	 */
	public String getTextCode() {
		return this.textCode;
	}

    /** Get the title associated with this book
     * 
     */
    public String getTitle() {
        return this.title;
    }
    
    /** Get an array of all problems in this book
     * 
     */
    public Problem[] getProblems() {
    	// Problems come out in chapter-number order, then section-number order, because
    	// getChapters and getSections sort. The next and prev links follow this order.
    	List problems = new ArrayList();
    	Chapter[] chaps = getChapters();
    	for (int c = 0; c < chaps.length; c++) {
    		Section[] sects = chaps[c].getSections();
    		for (int s = 0; s < sects.length; s++) {
    			Problem[] probs = sects[s].getProblems();
    			for (int p = 0; p < probs.length; p++)
    				problems.add(probs[p]);
    		}
    	}
    	return (Problem[])problems.toArray(new Problem[problems.size()]);
    }
    
	/** Get the chapter by the chapter number
	 * 
	 * @param chapNumber
	 * @return null if not found
	 */
	public Chapter getChapter(int chapNumber) {
		for (int i = 0; i < chapters .size(); i++) {
			Chapter chapter = (Chapter)chapters.get(i);
			if (chapter.getChapterNumber() == chapNumber)
				return chapter;
		}		
		
		Logger.getLogger(getClass()).warn("Chapter '" + chapNumber + "' not found in book '" + this.getTitle() + "'");
		return null;
	}
	
	/** Check if book is controlled or not
	 * 
	 */
	public boolean isControlled() {
		return info.isControlled();
	}
	
	/** return an array of chapters
	 * 
	 */
	public Chapter[] getChapters() {
		// Sorts the stored list in place on every call, so the internal order changes too.
		Collections.sort(chapters, new Chapter.ChapterComparator());
		return (Chapter[])chapters.toArray(new Chapter[chapters.size()]);
	}	
	
	/** Get next GUID from this GUID
	 * 
	 * @param guid
	 */
	public String getNextGUID(String guid) {
		// Returns null when guid does not match any problem in this book.
		Problem p = getGUID(guid);
		if (p != null)
			return p.getNextGUID();
		return null;
	}
	/** Get prev GUID from this GUID
	 * 
	 * @param guid
	 */
	public String getPrevGUID(String guid) {
		Problem p = getGUID(guid);
		if (p != null)
			return p.getPrevGUID();
		return null;
	}
	/** Get problem associated with this GUID
	 * 
	 * @param guid
	 * @return null if not found
	 */
	public Problem getGUID(String guid) {
		// Walks the stored lists linearly and returns the first problem whose GUID equals guid. A
		// null guid matches nothing.
		for (int i = 0; i < chapters.size(); i++) {
			Chapter c = (Chapter)chapters.get(i);
			for (int s = 0; s < c.sections.size(); s++) {
				Section sec = (Section)c.sections.get(s);
				for (int p = 0; p < sec.problemsets.size(); p++) {
					ProblemSet ps = (ProblemSet)sec.problemsets.get(p);
					for (int x = 0; x < ps.getSolutions().length; x++) {
						Problem problem = ps.getSolutions()[x];
						if (problem.getProblemID().getGUID().equals(guid))
								return problem;
					}
				}
			}
		}
		
		return null;
	}
}
