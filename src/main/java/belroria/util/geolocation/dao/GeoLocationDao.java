/*
 * Maps IPv4 addresses to locations and reads per-address restriction rules from database tables;
 * it can also load the location tables from two comma-separated files. getLocation turns a dotted
 * address into a number with ipToLong and finds the range row containing it, joined to its info
 * row. isIPAddressRestrictedForAccount reads the restriction table for one address and subscriber.
 * Each query takes its own pooled connection and releases it in finally, and query failures are
 * logged and reported as null. main offers a command-line load mode and a lookup mode that prints
 * the result.
 */
package belroria.util.geolocation.dao;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoLocationDao {
    private static final Logger logger = LoggerFactory.getLogger(GeoLocationDao.class);

    /**
     * Both range ends are inclusive, so an address equal to begin_ip or end_ip matches; the same
     * number is bound to both placeholders.
     */
    private static String LOCATION_QUERY =
            "select i.city, i.state_or_region, i.country_code, i.update_date from geo_location_ip_range r, geo_location_info i " + 
            "where r.begin_ip <= ? and r.end_ip >= ? and r.loc_id = i.loc_id";
    /**
     * Returns the first matching row as a GeoLocation, or null when no range contains the address
     * or the query fails. ipToLong runs before the try block, so a malformed address throws to the
     * caller instead of being logged.
     */
    public GeoLocation getLocation(String ipAddress) {
        long ipValue = ipToLong(ipAddress);
        
        if (logger.isDebugEnabled()) {
            logger.debug("+++ getLocation(): IP: " + ipAddress + ", ipValue: " + ipValue);;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try  {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(LOCATION_QUERY);
            ps.setLong(1, ipValue);
            ps.setLong(2, ipValue);
            rs = ps.executeQuery();
            // Only the first row is used, because the loop body returns at once.
            while (rs.next()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("+++ got record for IP: " + ipAddress);
                }
                GeoLocation loc = new GeoLocation(rs.getString(1), rs.getString(2), rs.getString(3), rs.getDate(4));
                return loc;
            }
            return null;
        }
        catch (Exception e) {
            logger.error("*** ipAddress: " + ipAddress, e);
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return null;
    }
    
    /**
     * A row matches when it names this address, applies either to every subscriber (null
     * subscriber_id) or to this one, and has not expired against the database clock.
     */
    private static String STATUS_QUERY = "SELECT is_restricted, subscriber_id FROM geoloc_ipaddr_subscriber_restrict WHERE ip_addr = ?"
            + " AND (subscriber_id is null OR subscriber_id = ?) AND (expires_date is null OR expires_date > now()) ORDER BY is_restricted desc, subscriber_id asc";

    /**
     * Returns null when no row matches or the query fails. Because the loop overwrites rval on
     * each row, the last row decides. With is_restricted sorted descending, that row carries the
     * smallest is_restricted value, so one unrestricted row among restricted ones yields false.
     * Any nonzero is_restricted counts as restricted.
     */
    public Boolean isIPAddressRestrictedForAccount(String ipAddress, String subscriberId) {
        if (logger.isDebugEnabled()) {
            logger.debug("+++ isIPAddressRestrictedForAccount(): IP: " + ipAddress + ", subscriberId: " + subscriberId);;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Boolean rval = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(STATUS_QUERY);
            ps.setString(1, ipAddress);
            ps.setString(2, subscriberId);
            rs = ps.executeQuery();
            while (rs.next()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("+++ got record for IP: " + ipAddress);
                }
                rval = new Boolean(rs.getInt(1) != 0);
            }
            return rval;
        }
        catch (Exception e) {
            logger.error(String.format("*** ipAddress: %s, subscriberId: %s", ipAddress, subscriberId), e);
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return rval;
    }
    
    /**
     * Loads the ranges first, then the location info, each with its own connection and try block.
     * A failure in the range file is logged and the info file is still loaded. Parse and insert
     * errors are logged rather than thrown.
     */
    public void loadGeoLocationTables(String locationRangeFilename, String locationInfoFilename) throws Exception {
        Connection conn = null;
        PreparedStatement ps = null;
        BufferedReader br = null;
        String line;
        try  {
            conn = HMConnectionPool.getConnection();
            String query = "insert into geo_location_ip_range(begin_ip, end_ip, loc_id) values(?,?,?)";
            ps = conn.prepareStatement(query);
            br = new BufferedReader(new FileReader(locationRangeFilename));
            // The first two lines of each file are skipped as headers.
            br.readLine();
            br.readLine();
            while ((line = br.readLine()) != null) {
                // Quotes and spaces are stripped before splitting, so a line such as
                // "16777216","16777471","17" yields begin 16777216, end 16777471 and location 17.
                line = line.replaceAll("[\" ]", "");
                String[] tokens = line.split("[,]");
                long beginIP = Long.parseLong(tokens[0]);
                long endIP = Long.parseLong(tokens[1]);
                int locID = Integer.parseInt(tokens[2]);
                ps.setLong(1, beginIP);
                ps.setLong(2, endIP);
                ps.setInt(3, locID);
                ps.executeUpdate();
            }
        }
        catch (Exception e) {
            logger.error("*** Exception inserting geo location ip range ***", e);
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
            if (br != null) {
                br.close();
            }
            // Clearing br means that, if the info file cannot be opened, the second finally does
            // not close the range reader a second time.
            br = null;
        }

        try  {
            conn = HMConnectionPool.getConnection();
            String query = "insert into geo_location_info(loc_id, country_code, state_or_region, city, postal_code, latitude, longitude) values(?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(query);
            br = new BufferedReader(new FileReader(locationInfoFilename));
            br.readLine();
            br.readLine();
            while ((line = br.readLine()) != null) {
                // Only quotes are removed here, so spaces inside city names survive. Fields are
                // split on every comma and the first seven are taken in order, with latitude and
                // longitude stored as text.
                line = line.replaceAll("[\"]", "");
                String[] tokens = line.split("[,]");
                int locID = Integer.parseInt(tokens[0]);
                String countryCode = tokens[1];
                String stateOrRegion = tokens[2];
                String city = tokens[3];
                String postalCode = tokens[4];
                String latitude = tokens[5];
                String longitude = tokens[6];
                ps.setInt(1, locID);
                ps.setString(2, countryCode);
                ps.setString(3, stateOrRegion);
                ps.setString(4, city);
                ps.setString(5, postalCode);
                ps.setString(6, latitude);
                ps.setString(7, longitude);
                ps.executeUpdate();
            }
        }
        catch (Exception e) {
            logger.error("*** Exception inserting geo location info ***", e);
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * These are the place values of the first and second octets, 16777216 and 65536.
     */
    private static final int I_256_X_256_X_256 = 256*256*256;
    private static final int I_256_X_256 = 256*256;
    
    private long ipToLong(String ipAddress) {
        String[] parts = ipAddress.split("[.]");
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("parts[]: %s, %s, %s, %s", parts[0], parts[1], parts[2], parts[3]));
        }
        // The first octet is multiplied as a long because 255 * 16777216 exceeds the int range.
        // The lower terms, at most 255 * 65536, fit in an int.
        long value = Long.parseLong(parts[0]) * (long)I_256_X_256_X_256;
        value += (long)(Integer.parseInt(parts[1]) * I_256_X_256);
        value += (long)(Integer.parseInt(parts[2]) * 256);
        value += (long)Integer.parseInt(parts[3]);
        return value;
    }
    
    /**
     * args[0] selects "load", which expects the range and info file names next, or "lookup", which
     * expects one address. Any other mode just exits.
     */
    public static void main(String[] args) { 
        GeoLocationDao dao = new GeoLocationDao();
        String mode = args[0];
        if (mode.equals("load")) {
            String ipRangeFilename = args[1];
            String ipLocationFilename = args[2];
            try {
                dao.loadGeoLocationTables(ipRangeFilename, ipLocationFilename);
            }
            catch (Exception e) {
                logger.error("Exception: " + e.getMessage());
            }
        }
        else if (mode.equals("lookup")){
            String newLine = "\n";
            String ipAddress = args[1];
            GeoLocation gl = dao.getLocation(ipAddress);
            if (gl == null) {
                // An empty GeoLocation lets the printout show n/a for every field. As an inner
                // class, it needs the dao instance to be constructed.
                gl = dao.new GeoLocation(null, null, null, null);
            }
            System.out.println(String.format("IP Address: %s %s      City: %s %s     State: %s %s   Country: %s",
                    ipAddress, newLine,
                    gl.getCity() != null ? gl.getCity() : "n/a", newLine,
                    gl.getStateOrRegion() != null ? gl.getStateOrRegion() : "n/a", newLine,
                    gl.getCountryCode() != null ? gl.getCountryCode() : "n/a"));
        }
        System.exit(0);
    }
    
    /**
     * Non-static inner class holding one location row. Its constructor is package-private, so code
     * outside this package cannot create one.
     */
    public class GeoLocation {
        private String city, stateOrRegion, countryCode;
        private Date updateDate;
        
        GeoLocation(String city, String stateOrRegion, String countryCode, Date updateDate) {
            this.city = city;
            this.stateOrRegion = stateOrRegion;
            this.countryCode = countryCode;
            this.updateDate = updateDate;
        }
        
        public String getCity() {
            return city;
        }
        
        public String getStateOrRegion() {
            return stateOrRegion;
        }
        
        public String getCountryCode() {
            return countryCode;
        }
        
        public Date getUpdateDate() {
            return updateDate;
        }
        
        /**
         * Multi-line form listing each field on its own line; a null field prints as "null".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append("city         : ").append(getCity()).append("\n");
            sb.append("state/region : ").append(getStateOrRegion()).append("\n");
            sb.append("country code : ").append(getCountryCode()).append("\n");
            sb.append("update date  : ").append(getUpdateDate());
            return sb.toString();
        }
    }
}
