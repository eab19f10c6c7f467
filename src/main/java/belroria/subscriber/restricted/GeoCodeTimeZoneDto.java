/*
 * Holds one geo code's name, time zone id and begin/end hour offsets, as filled in by the DAO from
 * a database row.
 */
package belroria.subscriber.restricted;

public class GeoCodeTimeZoneDto {

	String geoCode;
	String geoName;
	String timeZone;
	/**
	 * These stay 0 until set. When the DAO fills them, a SQL NULL column also arrives as 0.
	 */
	int addHoursBegin;
	int addHoursEnd;
	
	public String getGeoCode() {
		return geoCode;
	}
	
	public void setGeoCode(String code) {
		this.geoCode = code;
	}
	
	public String getGeoName() {
		return geoName;
	}
	
	public void setGeoName(String name) {
		this.geoName = name;
	}
	
	public int getAddHoursBegin() {
		return addHoursBegin;
	}
	
	public void setAddHoursBegin(int hours) {
		this.addHoursBegin = hours;
	}
	
	public int getAddHoursEnd() {
		return addHoursEnd;
	}
	
	public void setAddHoursEnd(int hours) {
		this.addHoursEnd = hours;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
