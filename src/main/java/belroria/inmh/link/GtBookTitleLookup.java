/*
 * Looks up titles in BOOK_TOC with a self-join: the level-2 row for the chapter is matched by text
 * code and number, and its level-3 child row is matched by section number. Only the first row is
 * read. The section title is returned unless it equals "Exercises" ignoring case, in which case
 * the chapter title is returned; null is returned when nothing matches.
 */
package belroria.inmh.link;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GtBookTitleLookup {
	
	private GtBookTitleLookup() {
		
	}
	
	public static String lookupTitle(Connection conn, String textCode, int chapter, int section) throws Exception {

		PreparedStatement ps = null;
		String sql = "SELECT t2.title as chapter_title, t3.title as section_title " + 
				" FROM   BOOK_TOC t2, BOOK_TOC t3 " +
				" WHERE t2.TEXTCODE = ? " +
				" AND   t2.level = 2 " +
				" and   t2.title_number = ? " +
				" and   t3.parent = t2.id " +
				" and   t3.level = 3 " +
				" and   t3.title_number = ? ";
				

		
		ps = conn.prepareStatement(sql);
		
		ps.setString(1,textCode);
		ps.setInt(2,chapter);
		ps.setInt(3, section);
		ResultSet rs = ps.executeQuery();
		String title = null;
		if (rs.first()) {
			String chapTitle = rs.getString("chapter_title");
			String secTitle = rs.getString("section_title");	
			title = secTitle.equalsIgnoreCase("Exercises")?chapTitle:secTitle;
		}
		return title;
	}
}
