/*
 * Reads geo-code time-zone rows from the database. Each row holds a name, a time zone id and two
 * hour offsets. Both public lookups take a pooled connection, run one fixed query and map every
 * row through xferToList into DTOs. They also release the result set, statement and connection in
 * finally. Any failure, SQL or otherwise, reaches callers as a BelroRiaException carrying only the
 * localized message. The main method exercises both lookups by hand.
 */
package belroria.subscriber.restricted;

import belroria.BelroRiaException;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GeoCodeTimeZoneDao {

	private static final String SELECT_TIMEZONE_BY_GEOCODE_QUERY = 
			"select geo_code, geo_name, time_zone, add_hour_begin, add_hour_end from geo_code_time_zone where geo_code = ?";

	private static final String SELECT_ALL_TIMEZONE_QUERY = 
			"select geo_code, geo_name, time_zone, add_hour_begin, add_hour_end from geo_code_time_zone ";

	
	/**
	 * Find GeoCodeTimeZoneDto via the provided geoCode, 
	 * throws BelroRiaException if not found.
	 * 
	 * @param geoCode
	 * @return
	 * @throws BelroRiaException
	 */
	public GeoCodeTimeZoneDto findByGeoCode(String geoCode) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SELECT_TIMEZONE_BY_GEOCODE_QUERY);
			// The code is bound as a parameter, so matching follows the database's comparison
			// rules for geo_code.
			ps.setString(1, geoCode);
			rs = ps.executeQuery();
			List<GeoCodeTimeZoneDto> l = xferToList(rs);
			// If no row matches, the list is empty and get(0) throws IndexOutOfBoundsException,
			// which the catch below turns into the BelroRiaException. With several matches, only
			// the first returned row is used.
			return l.get(0);
		} catch (Exception e) {
			throw new BelroRiaException(e.getLocalizedMessage());
		} finally {
			// This runs after the return value is built, so the DTO list is already copied out of
			// the result set before it closes.
			SqlUtilities.releaseResources(rs, ps, conn);
		}		
	}
	
	/**
	 * Find all the time zone records.
	 * 
	 * @return
	 * @throws BelroRiaException
	 */
	public List<GeoCodeTimeZoneDto> loadAll() throws BelroRiaException {
        Connection conn = null;        
        PreparedStatement ps = null;
        ResultSet rs = null;
	        
        try {
			conn = HMConnectionPool.getConnection();
	        ps = conn.prepareStatement(SELECT_ALL_TIMEZONE_QUERY);
	        rs = ps.executeQuery();
	        List<GeoCodeTimeZoneDto> l = xferToList(rs);
	        return l;
        } catch (Exception e) {
        	throw new BelroRiaException(e.getLocalizedMessage());
        } finally {
        	SqlUtilities.releaseResources(rs, ps, conn);
        }			
	}
	
	/**
	 * Xfer SQL DB rows to a List of GeoCodeTimeZoneDto objects
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private List<GeoCodeTimeZoneDto> xferToList(ResultSet rs) throws SQLException {
	    List<GeoCodeTimeZoneDto> l = new ArrayList<GeoCodeTimeZoneDto>();
	    // Columns are read by position, so their order must match the select lists in both
	    // queries.
	    while (rs.next()) {
			GeoCodeTimeZoneDto dto = new GeoCodeTimeZoneDto();
			String geoCode = rs.getString(1);
			dto.setGeoCode(geoCode);
			dto.setGeoName(rs.getString(2));
			dto.setTimeZone(rs.getString(3));
			// JDBC getInt returns 0 for SQL NULL, so a missing offset becomes zero hours.
			dto.setAddHoursBegin(rs.getInt(4));
			dto.setAddHoursEnd(rs.getInt(5));
			
	        l.add(dto);
	    }
	    return l;
	}
	
	
	public static void main(String[] args) {
		GeoCodeTimeZoneDao dao = new GeoCodeTimeZoneDao();
		
		try {
			List<GeoCodeTimeZoneDto> l = dao.loadAll();
			System.out.println("Retrieved " + l.size() + "time zones");
			for(GeoCodeTimeZoneDto dto : l) {
				System.out.println("geo-code, time-zone: " + dto.getGeoCode() + ", " + dto.getTimeZone());
			}
			GeoCodeTimeZoneDto dto = dao.findByGeoCode("VA");
			System.out.println("geo-code, time-zone: " + dto.getGeoCode() + ", " + dto.getTimeZone());
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}
	}

}
