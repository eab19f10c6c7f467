package belroria.generic;

import belroria.BelroRiaException;
import belroria.lesson.Lesson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetIterator;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

/** Chapter represents a chapter of a book. Also, when a Chapter is created,
 * it loads all of the sections.
 * 
 */
public class Chapter {
	List sections = new ArrayList();
	
	String title;
	int chapterNumber;
	Book book;
	
	String quiz;
	String discussion;
	
	Lesson lesson;
	
	/** Create a chapter
	 * 
	 * @param book The book the chapter is in
	 * @param chapID The id, used to load the sections
	 * @param chapterNumber The chapter number
	 * @param chapterTitle The chapter title
	 * @param conn the JDBC connection 
	 * @throws BelroRiaException
	 */
	public Chapter(Book book, int chapID, String chapterNumber, String chapterTitle, Connection conn) throws BelroRiaException {
		// The connection belongs to the caller and is not closed here.
		try {
			SbLogger.postMessage("Loading chapter '" + chapterTitle + "'");
			this.book = book;
			this.title = chapterTitle;
			// The int parsed from TITLE_NUMBER is what getChapter and ChapterComparator compare.
			this.chapterNumber = SbUtilities.getInt(chapterNumber);
			
			// The query orders sections by title, but getSections re-sorts them by section number.
			String sql = "select ID, TITLE,TITLE_NUMBER from BOOK_TOC WHERE LEVEL = 3";
			sql += " AND TEXTCODE = ? and PARENT = ? order by TITLE";
			
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, book.getTextCode());
			ps.setInt(2, chapID);
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "sections");
			SbRecordSetIterator iter = new SbRecordSetIterator(rs);
			
			while (iter.hasNext()) {
				SbRecordSetRow row = iter.nextRow();
				
				SbUtilities.getInt(row.getString("ID"));	
				
				Section section = new Section(this, row.getString("TITLE_NUMBER"), row.getString("TITLE"), conn);
				
				sections.add(section);
			}
			
			if (sections.size() == 0) 
				SbLogger.postMessage("No sections: " + ps.toString());
			
			// check for lesson
			Lesson l = new Lesson(book.getTextCode(),
					SbUtilities.getInt(chapterNumber),0);
			// A lesson is kept only when its text is non-empty. Otherwise getLesson returns null.
			if(l.getText().length() > 0)
				this.lesson = l;
		} catch (Exception e) {
			// The chapter title goes into the message so the failing chapter can be identified.
			// Book wraps this exception again.
			throw new BelroRiaException(e, "Error creating Chapter object '" + chapterTitle + "'");
		}
	}
	
	/** Get the book this chapter belongs to
	 * 
	 */
	public Book getBook() {
		return this.book;
	}
	
	/** Get a Section by the section number
	 * 
	 * @param secNumber
	 * @return null if not found
	 */
	public Section getSection(int secNumber) {
		for (int i = 0; i < sections .size(); i++) {
			Section section = (Section)sections.get(i);
			if (section.getSectionNumber() == secNumber)
				return section;
		}
		
		return null;
	}
	
	/** return an array of secions
	 * 
	 */
	public Section[] getSections() {
		// Sorts in place on each call.
		Collections.sort(sections, new Section.SectionComparator());
		return (Section[])sections.toArray(new Section[sections.size()]);
	}
	
	
	/** Get the Chapter number - which is the same as the chapters 
	 * title number 
	 * 
	 * @return The chapters number
	 */
	public int getChapterNumber() {
		return chapterNumber;
	}
	
	/** The chapters title
	 * 
	 */
	public String toString() {
		return getTitle();
	}

	/** The title is the name of the chapter
	 */
	public String getTitle() {
		return title;
	}
	
	/** Fetch the lesson for the given chapter, if one exists.
	 * @return null if not found
	 */
	public Lesson getLesson() {
		return this.lesson;
	}
	
	/**
	 * quiz and discussion are not set anywhere in this class.
	 */
	public String getQuiz() {
		return this.quiz;
	}
	
	public String getDiscussion() {
		return this.discussion;
	}
		
	
	static class ChapterComparator implements Comparator {

		
		/** Compare two chapters by chapter number
		 * 
		 */
		public int compare(Object o1, Object o2) {
			// Boxed compareTo gives ascending chapter order with no subtraction overflow. Equal
			// numbers return 0, and Collections.sort is stable, so their existing order is kept.
			Integer i1 = new Integer(((Chapter)o1).getChapterNumber());
			Integer i2 = new Integer(((Chapter)o2).getChapterNumber());
			
			return  i1.compareTo(i2);
		}
		
	}
}
