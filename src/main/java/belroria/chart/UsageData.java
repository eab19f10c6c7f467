package belroria.chart;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <b>UsageData</b> is a simple struct-like object which
 * contains usage hits for a book.
 * 
 * 
 */
public class UsageData {
	
	protected Date hitDate = null;
	protected String title = null;
	protected String textcode = null;
	protected String author = null;
	protected long hitCount = 0;
		
	/* A helper variable for charts, used when hits are grouped by month.
	 */
	protected String hitMonth;
	
	/**
	 * A null title becomes "*Unknown book", so all untitled rows share one label when grouped by
	 * title.
	 */
	public UsageData(Date dHitDate, String sCode, String sTitle, String sAuthor, long lHitCount) {
		textcode = sCode;
		if(sTitle == null) {
			sTitle = "*Unknown book";
		}
		this.hitDate = dHitDate;
		this.title = sTitle;
		this.author = sAuthor;
		this.hitCount = lHitCount;
	}
	
	/**
	 * For month-grouped charts. hitDate, textcode and author stay null, so the date-based methods
	 * of UsageDataSet throw NullPointerException on such entries.
	 */
	public UsageData(String sMonthName, String sTitle, long lHitCount) {
		hitMonth = sMonthName;
		title = sTitle;
		hitCount = lHitCount;
	}
	
	public String getHitMonth() {
		return hitMonth;
	}
	
	public Date getHitDate() {
		return hitDate;
	}
	
	public String getTitle() {
		return title;
	}
	
	public long getHitCount() {
		return hitCount;
	}
	
	public void setHitDate(Date dHitDate) {
		hitDate = dHitDate;
	}
	
	/**
	 * UsageDataSet uses this to relabel low-usage books as "* Other books".
	 */
	public void setTitle(String sSection) {
		title = sSection;
	}
	
	/**
	 * The aggregation in UsageDataSet adds into existing instances through this setter.
	 */
	public void setHitCount(long lHitCount) {
		hitCount = lHitCount;
	}
	
	/**
	 * Get a String representation of this object.
	 * 
	 * @return String The string representation.
	 */
	@Override
	public String toString() {
		// textcode and author are not included.
		return new ToStringBuilder(this).append("hitDate", hitDate)
				.append("title", title).append("hitCount", hitCount)
				.append("hitMonth", hitMonth).toString();
	}

	

	public String getTextcode() {
		return textcode;
	}

	public void setTextcode(String textcode) {
		this.textcode = textcode;
	}
}
