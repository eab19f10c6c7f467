/*
 * Holds one solution's view count along with its book, chapter, section, problem set, problem
 * number and page, for display as HTML. The constructor looks up the book details once, when a
 * book code is given. getBook and getBookImage build markup from those details and return an empty
 * string when the lookup failed or was skipped. getPnList renders the names in listOfProblems as
 * links to the tutor page.
 */
package belroria.subscriber.stats;

import belroria.BookInfo;
import belroria.BookInfoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

public class SolutionStat {
	String book;

	String chap;

	String sec;

	String probSet;

	String pn;

	String guid;
	
	int page;

	
	/**
	 * Stays null when book is null or empty, or when the lookup throws; setBook does not refresh
	 * it.
	 */
	BookInfo _bookinfo;
	
	
	List<String> listOfProblems = new ArrayList<String>();
	
	int viewCount;
		
	public SolutionStat(String guid, String book, String chap, String sec, String probSet, String pn, int page, int viewCount) {
		super();
		this.guid = guid;		
		this.book = book;
		this.chap = chap;
		this.sec = sec;
		this.probSet = probSet;
		this.pn = pn;
		this.page = page;
		
		this.viewCount = viewCount;
	
		// A lookup failure is logged at info level and does not stop construction.
		if(book != null && book.length() > 0) {
			try {
				_bookinfo = BookInfoManager.getInstance().getBookInfo(book);
			} catch(Exception e) {
				LoggerFactory.getLogger(this.getClass()).info("Error creating bookinfo", e);
			}
		}
	}

	public String getBook() {
		if(_bookinfo != null) {
			
			String fn = _bookinfo.getImageFile();
			
			// Title and author form a tooltip overlay, and the anchor links the cover image to the
			// book index for its text code.
			String overlay = "<div>Title: " + _bookinfo.getTitle() + "</div>" +
			    "<div>Author: " + _bookinfo.getAuthor() + "</div>"; 
			
			String html = "<a onMouseOut='return nd()' onmouseover='overlib(" +
	                "\"" + overlay + "\"" + 
					",FGCLASS, \"ol_default_style\")' href='/help/bookindexes/" + _bookinfo.getTextCode() + "'>" + 
					"<p class='book_info'>" +
	                " <img src='/images/books/" + fn + "'/>" +
	                "</p></a>";
			
			return html;					
		} else {
			return "";
		}
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getBookImage() {
		if(_bookinfo != null) {
			String fn = _bookinfo.getImageFile();		
			return "<img src='/images/books/" + fn + "'/>";			
		} else {
			return "";
		}
	}

	public String getChap() {
		return chap;
	}

	public void setChap(String chap) {
		this.chap = chap;
	}

	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getProbSet() {
		return probSet;
	}

	public void setProbSet(String probSet) {
		this.probSet = probSet;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The string form is the guid alone.
	 */
	public String toString() {
		return guid;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Callers fill problem names through this returned list, which is the field itself.
	 */
	public List<String> getListOfProblems() {
		return listOfProblems;
	}	
	
	/** Return html list of problem names
	 */
	public String getPnList() {
		
		String html = "";
		
		Iterator<String> st = getListOfProblems().iterator();
		while(st.hasNext()) {
			String pn = st.next();
			
			// From the second item on, a comma separator precedes each list item.
			if(html.length() > 0)
				html += ", ";

			html += "<li><a href='/tutor/index.html?pid=" + guid + "'>" + pn + "</a></li>";
		}
		
		// Wrapping happens after the loop, so an empty list still yields an empty ul inside its
		// div.
		html = "<div class='user_stats_list'><ul>" + html;
		html += "</ul></div>";
		
		return html;
	}

}
