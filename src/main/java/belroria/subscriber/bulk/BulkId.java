/*
 * Holds the settings for one bulk account-creation batch, read from the single BULK_ID_SETUP row
 * for a numeric bid. The constructor loads the row, copies its columns into fields, and rejects a
 * range whose start is after its end. getNumToCreate turns the inclusive id range into a count,
 * and toString renders the loaded record set as HTML.
 */
package belroria.subscriber.bulk;

import belroria.BelroRiaProperties;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToHTML;
import sb.util.SbUtilities;

public class BulkId {

	int bid;
	int start;
	int end;
	String prefix;
	String studentEmail;
	String type;
	String responsibleName;
	String zip;
	String schoolType;
	String dateExpire;
	String comments;
	
	/**
	 * The loaded row is kept so toString can render its record set.
	 */
	SbRecordSetRow _row;
	
	public BulkId(String bidIn) throws Exception {
		// The id is trimmed and parsed before use, so a non-numeric bid throws
		// NumberFormatException and no query runs. Only the parsed integer is placed into the SQL
		// text.
		int bidNum = Integer.parseInt(bidIn.trim());
		String sql = "SELECT * FROM BULK_ID_SETUP WHERE bid = " + bidNum;
		
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		// A missing setup row is an error. If several rows share the bid, only the first is used.
		if(rs.getTotalRowCount() == 0) {
			throw new Exception("No BULK_ID_SETUP for bid '" + bidIn + "'");
		}
		_row = rs.getRow(0);
		
		bid = SbUtilities.getInt(_row.getString("bid"));
		start = SbUtilities.getInt(_row.getString("ID_start_num"));
		end = SbUtilities.getInt(_row.getString("ID_end_num"));
		studentEmail = _row.getString("student_email");
		type = _row.getString("type");
		prefix = _row.getString("ID_prefix");
		responsibleName = _row.getString("responsible_name");
		zip = _row.getString("zip");
		schoolType = _row.getString("school_type");
		comments = _row.getString("comments");
		dateExpire = _row.getString("date_expire");
		
		// Equal start and end are allowed and describe a single id.
		if(start > end) {
			throw new Exception("Make sure that 'start' is before 'end'");
		}
		

	}

	/**
	 * The range includes both ends. For example, start 100 and end 104 gives 104 - 100 + 1 = 5
	 * ids. The count reads the getters, so setStart and setEnd change it.
	 */
	public int getNumToCreate() {
		return getEnd()-getStart()+1;
	}
	
	public String toString() {
	    // Renders every row of the record set the loaded row belongs to, not only the row itself.
	    return SbRecordSetToHTML.toHTML(_row.getRecordSet());
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getResponsibleName() {
		return responsibleName;
	}
	public void setResponsibleName(String responsibleName) {
		this.responsibleName = responsibleName;
	}
	public String getSchoolType() {
		return schoolType;
	}
	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public String getStudentEmail() {
		return studentEmail;
	}
	public void setStudentEmail(String studentEmail) {
		this.studentEmail = studentEmail;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getDateExpire() {
		return dateExpire;
	}
	public void setDateExpire(String dateExpire) {
		this.dateExpire = dateExpire;
	}
}
