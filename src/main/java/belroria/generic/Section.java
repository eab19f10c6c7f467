package belroria.generic;

import belroria.BelroRiaException;
import belroria.ProblemID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetIterator;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

/** Section represents a section of a chapter. When a Section is created,
 * it loads its problem sets and problems from SOLUTIONS.
 * 
 */
public class Section {
	
	/** Collection of ProblemSet objects, in set order
	 * 
	 */
	List problemsets = new ArrayList();
	
	/**
	 * Parsed once from the title number and used both in the query and for sorting sections.
	 */
	int sectionNumber;
	
	/** Create a section
	 * 
	 * @param chapter The chapter the section is in
	 * @param titleNumber The section number
	 * @param title The section title
	 * @param conn the JDBC connection
	 * @throws BelroRiaException
	 */
	public Section(Chapter chapter, String titleNumber, String title, Connection conn) throws BelroRiaException {
		try {
			SbLogger.postMessage("Loading section '" + title + "'");
			this.sectionNumber = SbUtilities.getInt(titleNumber);
			
			String sql = "select BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER from SOLUTIONS";
			sql += " WHERE BOOKTITLE = ? AND CHAPTERTITLE = ? AND SECTIONTITLE = ? AND ACTIVE = 1";
			// Ordering by PROBLEMSET first keeps each set's rows together. The grouping loop below
			// depends on this.
			sql += " order by PROBLEMSET, LOADORDER, PROBLEMNUMBER";
			
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, chapter.getBook().getTextCode());
			// The chapter and section numbers are bound as text, e.g. chapter 3 is matched as "3".
			ps.setString(2, Integer.toString(chapter.getChapterNumber()));
			ps.setString(3, Integer.toString(sectionNumber));
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "problems");
			SbRecordSetIterator iter = new SbRecordSetIterator(rs);
			
			String lastSet = null;
			ProblemSet set = null;
			while (iter.hasNext()) {
				SbRecordSetRow row = iter.nextRow();
				
				String setName = row.getString("PROBLEMSET");
				// A new set starts whenever the name changes, ignoring case. A name that reappears
				// after another set starts a second ProblemSet.
				if (set == null || !setName.equalsIgnoreCase(lastSet)) {
					set = new ProblemSet();
					problemsets.add(set);
				}
				lastSet = setName;
				
				Problem problem = new Problem(set, ProblemID.getProblemID(row), null, null);
				set.problems.add(problem);
			}
			
			// A section with no active problems is not an error; only the query is logged.
			if (problemsets.size() == 0) 
				SbLogger.postMessage("No problems: " + ps.toString());
		} catch (Exception e) {
			// Any failure, including SQL errors, reaches the caller as a BelroRiaException naming
			// the section.
			throw new BelroRiaException(e, "Error creating Section object '" + title + "'");
		}
	}
	
	/** Get the Section number - which is the same as the sections
	 * title number
	 * 
	 * @return The sections number
	 */
	public int getSectionNumber() {
		return sectionNumber;
	}
	
	/** Get an array of all problems in this section, in set order
	 * 
	 */
	public Problem[] getProblems() {
		// Flattens the sets in set order, then in each set's own order; empty when no problems
		// were loaded.
		List problems = new ArrayList();
		for (int p = 0; p < problemsets.size(); p++) {
			Problem[] probs = ((ProblemSet)problemsets.get(p)).getSolutions();
			for (int x = 0; x < probs.length; x++)
				problems.add(probs[x]);
		}
		return (Problem[])problems.toArray(new Problem[problems.size()]);
	}
	
	
	/**
	 * Orders sections by ascending section number. compareTo is used instead of subtracting, so
	 * large values cannot overflow.
	 */
	static class SectionComparator implements Comparator {
		
		/** Compare two sections by section number
		 * 
		 */
		public int compare(Object o1, Object o2) {
			Integer i1 = new Integer(((Section)o1).getSectionNumber());
			Integer i2 = new Integer(((Section)o2).getSectionNumber());
			
			return i1.compareTo(i2);
		}
		
	}
}
