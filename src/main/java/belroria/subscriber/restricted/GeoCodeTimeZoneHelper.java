package belroria.subscriber.restricted;

import belroria.BelroRiaException;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoCodeTimeZoneHelper {

	private static Map<String, GeoCodeTimeZoneDto> geoCodeTimeZoneMap;
	private static final Logger logger = LoggerFactory
			.getLogger(GeoCodeTimeZoneHelper.class);
	
	private static final int BEGIN_HOUR = 16;
	private static final int END_HOUR = 16;
	
	static {
		// Dropping the cached map makes the next getGeoCodeTimeZoneMap call reload it from the
		// database.
		Flushable flusher = new Flushable() {			
			@Override
			public synchronized void flush() {
				geoCodeTimeZoneMap = null;
			}
		};			
		BelroriaFlusher.getInstance().addFlushable(flusher);
	}
	
	/**
	 * Get Mapping of all the time zones keyed on each geo_code. Lazy loads
	 * map
	 * 
	 * @return
	 */
	public static synchronized Map<String, GeoCodeTimeZoneDto> getGeoCodeTimeZoneMap() {
		
		// An empty map is never treated as cached, so a failed or empty load is retried on every
		// call.
		if(geoCodeTimeZoneMap != null && !geoCodeTimeZoneMap.isEmpty())
			return geoCodeTimeZoneMap;
	
		GeoCodeTimeZoneDao dao = new GeoCodeTimeZoneDao();
		List<GeoCodeTimeZoneDto> dtos;
		Map<String, GeoCodeTimeZoneDto> map = new HashMap<String, GeoCodeTimeZoneDto>(100);
		try {
			dtos = dao.loadAll();
			for(GeoCodeTimeZoneDto dto : dtos) {
				String key = dto.getGeoCode();
				if(key != null) {
					// Keys are upper-cased, so lookups must upper-case the code too. A row with a
					// null geo_code is skipped.
					map.put(key.toUpperCase(), dto);
				}
			}
		} catch (BelroRiaException e) {
			logger.error("*** Exception *** ", e);
		}
		
		geoCodeTimeZoneMap = map;
		return map;
	}
	
	
	public static GeoCodeTimeZoneDto getGeoCodeTimeZoneForGeoCode(String geoCode) {
		
		Map<String, GeoCodeTimeZoneDto> map = getGeoCodeTimeZoneMap();
		
		// A null geoCode throws NullPointerException here.
		GeoCodeTimeZoneDto geoTime = map.get(geoCode.toUpperCase());
		if(geoTime == null) {
			logger.info("GeoGeocdeTimeZoneDto: code '" + geoCode + "' not found, defaulting to YY");
			geoTime = map.get("YY"); // default
		}
		logger.info("GeoCodeTimeZoneDto: time_zone_code: " + geoCode + " = " + geoTime.getTimeZone());
		return geoTime;
	}
	
	/**
	 * Returns the timezone id for the given
	 * geoCode (eg. 'America/New_York')
	 * 
	 * @param geoCode
	 * @return
	 */
	public static String getTimeZoneIdForGeoCode(String geoCode) {
		
		GeoCodeTimeZoneDto dto = getGeoCodeTimeZoneForGeoCode(geoCode);
		return (dto != null) ? dto.getTimeZone() : null;
		
	}
	
	/**
	 * Return the time zone hour for a geo code area specifying 
	 * a restricted hour window.
	 * 
	 * Standard is 4pm/16.
	 * 
	 * @param geoCode
	 * @return
	 */
	public static Integer getTimeZoneHour(String geoCode) {
		
		GeoCodeTimeZoneDto dto;
		// "ZZ" is not treated as unknown here, unlike in inTimeWindowRestriction. A "ZZ" code is
		// looked up directly and falls back to "YY".
		boolean unknown =  "XX".equals(geoCode) || "YY".equals(geoCode);
		
		/** For XX/YY geoCodes, use the 'CA' time zone and return 17 if
		 * within time window restriction, else 16.
		 * 
		 * Otherwise return the current hour in the geo code's time zone.
		 */		
			dto = !unknown ? getGeoCodeTimeZoneForGeoCode(geoCode) : getGeoCodeTimeZoneForGeoCode("CA"); 
		
		int hourOfDay;
		if(!unknown) {
			String timeZoneId = dto.getTimeZone();
		    // An unrecognised zone id makes TimeZone fall back to GMT, so the hour is reported
		    // silently in GMT.
		    TimeZone tz = TimeZone.getTimeZone(timeZoneId);
		    Calendar calendar = new GregorianCalendar(tz);			
			Date dt = new Date();
			calendar.setTime(dt);	
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		} else {		
			// see if we are within time window restriction
			boolean isRestricted = inTimeWindowRestriction(geoCode);
			// Unknown codes get no real hour. They get 17 when restricted and 16 otherwise.
			hourOfDay = isRestricted ? END_HOUR+1 : END_HOUR;
		}
		return new Integer(hourOfDay);
	}
	
	/**
	 * Test a geoCode to see if it is either:
	 * 
	 * 	1. outside the hour window (4pm plus the geo code's begin/end add hours)
	 *  2. or, it happens to be a weekend (Saturday/Sunday)
	 *  
	 * Unknown geoCodes (XX/YY/ZZ) use the 'CA' time zone and are
	 * only restricted on weekends.
	 * 
	 * @param geoCode
	 * @return
	 */
	public static boolean inTimeWindowRestriction(String geoCode) {
		
		GeoCodeTimeZoneDto dto;
		// Returns true when sending is restricted, and false when it is allowed.
		boolean unknown =  "XX".equals(geoCode) || "YY".equals(geoCode) || "ZZ".equals(geoCode);
		
			dto = !unknown ? getGeoCodeTimeZoneForGeoCode(geoCode) : getGeoCodeTimeZoneForGeoCode("CA");
				
		String timeZoneId = dto.getTimeZone();
	    TimeZone tz = TimeZone.getTimeZone(timeZoneId);
	    Calendar calendar = new GregorianCalendar(tz);			
		Date dt = new Date();
		calendar.setTime(dt);
		
		/** See if we are not on a weekday and/or not in the time window
		 */
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		final int MON = 2;
		final int FRI = 6;
						
		// Sun(1) - Sat(7) 
		if (dayOfWeek < MON || dayOfWeek > FRI) {
			return true;
		} else {
			// on a weekday, may still be outside valid send-window
			if(unknown) {
				return false;
			}
		}			
		
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int beginHour = BEGIN_HOUR + dto.getAddHoursBegin();
		int endHour = END_HOUR + dto.getAddHoursEnd();
		// Both ends of the window are inclusive. Example: add-hours of -7 and 4 give an allowed
		// window of 9..20, so sending is allowed from 09:00 through 20:59, and 21:00 is
		// restricted.
		if(hourOfDay < beginHour || hourOfDay > endHour) {
			return true;
		}		
		return false;
	}
	
	public static void main(String[] args) {				
		System.out.println("restricted: PA: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("PA"));			
		System.out.println("restricted: Alaska: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("AK"));		
		System.out.println("restricted: Hawaii: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("HI"));		
		System.out.println("restricted: Oregon: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("OR"));		
		System.out.println("restricted: New York: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("NY"));		
		System.out.println("restricted: Canada/Newfoundland: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("NF"));
		System.out.println("restricted: Virgin Islands: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("VI"));
		System.out.println("restricted: Puerto Rico: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("PR"));
		System.out.println("restricted: Unknown: " + GeoCodeTimeZoneHelper.inTimeWindowRestriction("XX"));		
	}
}
