/*
 * Reads, writes and deletes string settings kept as key/value rows in the config_properties table.
 * Each call takes its own pooled connection and releases it in a finally block. setValueForKey
 * first calls getValueForKey to choose between an insert and an update, so together they form a
 * read-then-write upsert. Failures are logged and swallowed: reads return null and writes simply
 * do nothing, so callers cannot tell an error from a missing key.
 */
package belroria.util.config;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigPropertyDao {
    private static final Logger logger = LoggerFactory.getLogger(ConfigPropertyDao.class);

    private static final String SELECT_PROPERTY_SQL = "select config_value from config_properties where config_key = ?";
    /**
     * Returns the value from the first row matching the key, or null when no row matches, when the
     * stored value is null, or when the query fails.
     */
    public String getValueForKey(String key) {
        String rval = null;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try  {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SELECT_PROPERTY_SQL);
            ps.setString(1, key);
            if (logger.isDebugEnabled()) {
                logger.debug("+++ getValueForKey(): ps: " + ps.toString());
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                rval = rs.getString(1);
            }
            return rval;
        }
        catch (Exception e) {
            // After an error, control falls through to the trailing return, which yields null
            // because rval is only set after a successful fetch.
            logger.error(String.format("*** key: %s", key), e);
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        return rval;
    }

    private static String INSERT_PROPERTY_SQL = "insert into config_properties (config_value, config_key) values (?, ?)";
    private static String UPDATE_PROPERTY_SQL = "update config_properties set config_value = ? where config_key = ?";
    /**
     * Any existing value, even an empty string, leads to an UPDATE; only a null result from
     * getValueForKey leads to an INSERT.
     */
    public void setValueForKey(String key, String value) {
        String val = getValueForKey(key);
        String query = (val == null) ? INSERT_PROPERTY_SQL : UPDATE_PROPERTY_SQL;

        Connection conn = null;
        PreparedStatement ps = null;
        try  {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(query);
            // Both statements list the value first and the key second, so this one binding serves
            // either query.
            ps.setString(1, value);
            ps.setString(2, key);
            if (logger.isDebugEnabled()) {
                logger.debug("+++ setValueForKey(): ps: " + ps.toString());
            }
            ps.executeUpdate();
        }
        catch (Exception e) {
            logger.error(String.format("*** key: %s, value: %s", key, value), e);
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }

    }

    private static final String DELETE_PROPERTY_SQL = "delete from config_properties where config_key = ?";
    /**
     * Removes every row with this key; a key with no rows is a no-op.
     */
    public void deleteForKey(String key) {
        Connection conn = null;
        PreparedStatement ps = null;
        try  {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(DELETE_PROPERTY_SQL);
            ps.setString(1, key);
            if (logger.isDebugEnabled()) {
                logger.debug("+++ deleteForKey(): ps: " + ps.toString());
            }
            ps.executeUpdate();
        }
        catch (Exception e) {
            logger.error(String.format("*** key: %s", key), e);
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }

    }
}
