/*
 * Identifies a stored solution by book, chapter, section, problem set, page and problem number,
 * set directly or copied from a ProblemID. toString joins the six values into a key passed through
 * BelroRiaUtilities.makeGUID, and getWhere turns the same values into the WHERE clause that
 * selects matching rows.
 */
package belroria.echo2;

import belroria.BelroRiaUtilities;
import belroria.ProblemID;

public class SolutionIndex {
	
	String textcode;
	String chapter;
	String section;
	String probset;
	int pagenumber;
	String probnum;
	
	public SolutionIndex(String textcode, String chapter, String section,
			String probset, int pagenumber, String probnum) {
		super();
		this.textcode = textcode;
		this.chapter = chapter;
		this.section = section;
		this.probset = probset;
		this.pagenumber = pagenumber;
		this.probnum = probnum;
	}
	
	

	public SolutionIndex(ProblemID guid) {
        this.textcode = guid.getBook();
        this.chapter = guid.getChapter();
        this.section = guid.getSection();
        this.probnum = guid.getProblemNumber();
        this.probset = guid.getProblemSet();
        this.pagenumber = guid.getPageNumber();
	}



	/**
	 * The order is book, chapter, section, set, number, page, so number "3" on page 12 ends in
	 * "_3_12" before makeGUID is applied; a null field joins as the text null.
	 */
	public String toString() {
        return BelroRiaUtilities.makeGUID( this.getTextcode() + "_" + this.getChapter() + 
                "_" + this.getSection() + "_" + this.getProbset() + "_" + this.getProbnum() + "_" + this.getPagenumber());
    
    }
	

	public String getChapter() {
		return chapter;
	}
	public int getPagenumber() {
		return pagenumber;
	}
	public String getProbnum() {
		return probnum;
	}
	public String getProbset() {
		return probset;
	}
	public String getSection() {
		return section;
	}
	public String getTextcode() {
		return textcode;
	}
	
	
	
	/**
	 * Filters nest, so each column is added only when every coarser one was added. A null chapter
	 * leaves only the book filter even if section and number are set, and page 0 stops before the
	 * problem number. The problem set is never part of the clause. String values are escaped and
	 * quoted, while the page goes in as a bare integer.
	 */
	static public String getWhere(SolutionIndex si) {
		
		String sql = " where booktitle = '" + escape(si.getTextcode()) + "'";
		if(si.getChapter() != null) {
			sql += " AND chaptertitle = '" + escape(si.getChapter()) + "'";
			if(si.getSection() != null) {
				sql += " AND sectiontitle = '" + escape(si.getSection()) + "'";
				if(si.getPagenumber() > 0) {
					sql += " AND pagenumber = " + si.getPagenumber();
					if(si.getProbnum() != null) {
						sql += " AND problemnumber = '" + escape(si.getProbnum()) + "'";
					}
				}
			}
		}
		
		return sql;
	}
	
	/** Escapes backslashes and single quotes for use inside a quoted SQL literal. */
	static private String escape(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	

}
