/*
 * Decides whether a request's IP address is acceptable for a subscriber account, using
 * GeoLocationDao for per-address restriction rows and for IP-to-region lookups. In
 * isIPAddressOKForAccount an explicit restriction row takes precedence over the location test. The
 * location test requires the looked-up state or region to equal the subscriber's time-zone code.
 */
package belroria.util.geolocation;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.util.geolocation.dao.GeoLocationDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoLocationChecker {
        private static final Logger logger = LoggerFactory.getLogger(GeoLocationChecker.class);
 
        /**
         * Accounts whose check flag is not exactly "Y" skip all checks and are allowed.
         */
        public static boolean isIPAddressOKForAccount(String ipAddr, BelroRiaSubscriber sub) {
            if (! sub.getCheckGeoLocation().equals("Y")) {
                return true;
            }
            
            GeoLocationDao dao = new GeoLocationDao();
            Boolean isRestricted = dao.isIPAddressRestrictedForAccount(ipAddr, sub.getId());
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("isIPAddressOKForAccount(): ipAddr: %s, sub.id: %s, isRestricted: %s", ipAddr, sub.getId(), isRestricted));
            }
            // A matching row decides outright: restricted means refused, and unrestricted means
            // allowed without looking at the location.
            if (isRestricted != null) {
                return ! isRestricted;
            }
            
            GeoLocationDao.GeoLocation loc = dao.getLocation(ipAddr);
            if (loc == null) {
                // unknown location: not allowed, as for an address without a matching region
                return false;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("isIPAddressOKForAccount(): ipAddr: %s, state: %s, tz-code: %s", ipAddr, loc.getStateOrRegion(), sub.getTimeZoneCode()));
            }
            String stateOrRegion = loc.getStateOrRegion();
            if ((stateOrRegion == null || stateOrRegion.trim().length() == 0) && loc.getCountryCode().equals("US")) {
                // US address without a known state: allowed
                ;
            }
            else if (stateOrRegion == null || ! stateOrRegion.equals(sub.getTimeZoneCode())) {
                return false;
            }
            
            return true;
        }
        
        public static String getStateOrRegionForIPAddress(String ipAddr) {
            GeoLocationDao dao = new GeoLocationDao();
            GeoLocationDao.GeoLocation loc = dao.getLocation(ipAddr);
            if (loc == null) {
                return null;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("getStateOrRegionForIPAddress(): ipAddr: %s, state: %s, country: %s", ipAddr, loc.getStateOrRegion(), loc.getCountryCode()));
            }
            String stateOrRegion = loc.getStateOrRegion();
            // Falls back to the country code when the region is null or only whitespace.
            return (stateOrRegion != null && stateOrRegion.trim().length() != 0) ? stateOrRegion : loc.getCountryCode();
        }
        
        /**
         * Unlike isIPAddressOKForAccount, this ignores the subscriber's check flag and the
         * location. A missing restriction row or a failed lookup counts as not restricted.
         */
        public static boolean isRestrictedForAccount(String ipAddr, BelroRiaSubscriber sub) {
            GeoLocationDao dao = new GeoLocationDao();
            Boolean isRestricted = dao.isIPAddressRestrictedForAccount(ipAddr, sub.getId());
            return isRestricted != null ? isRestricted.booleanValue() : false;
        }
 }
