/*
 * Finds the sales representative for a zip code by joining the zone tables on state and rep. When
 * no zip range matches, it falls back to a fixed default rep id. Both lookups use a connection the
 * caller supplies and close only their own statement, leaving the connection to the caller. Each
 * lookup returns a Representative built from the first result row.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.util.SbUtilities;

public class SalesZone {
    
    /**
     * Value object created only inside SalesZone, since its constructor is private. The label
     * field holds the rep's full_name column.
     */
    public static class Representative {
        String repId;
        String email;
        String label;

        private Representative(String repId, String email, String label) {
            super();
            this.repId = repId;
            this.email = email;
            this.label = label;
        }
     
        public String getLabel() {
            // Lower-cases the stored full name on read; a null label stays null.
            return label != null ? label.toLowerCase() : null;
        }
        public String getEmail() {
            return email;
        }
        public String getRepId() {
            return repId;
        }
        public void setRepId(String repId) {
            this.repId = repId;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public void setLabel(String label) {
            this.label = label;
        }
    }

    /** Get the sales representative based on zip code
     * 
     * @param conn
     * @param zip
     * @return
     * @throws Exception
     */
    public static Representative getSalesRepresentativeByZip(Connection conn, String zip) throws Exception {
        Statement statement = null;
        try {
            // The zip is converted to an int and placed directly in the SQL text. The where clause
            // keeps rows whose zip_start to zip_end range includes that value. If ranges overlap,
            // only the first row returned is used.
            String sql = "select r.rep_id, r.full_name," +
            		"r.email, szs.state_code " +
            		"   from SALES_ZONE_STATE szs " + 
            		" JOIN SALES_ZONE sz on sz.state_code = szs.state_code " +
            		"  JOIN SALES_ZONE_REP r on r.rep_id = sz.rep_id " + 
            		" where " + SbUtilities.getInt(zip) + " between zip_start and zip_end ";
            statement = conn.createStatement();
            ResultSet rs = statement.executeQuery(sql);
            // With no matching row, the default rep is looked up by id. If that rep is also
            // missing, the exception from that lookup propagates to the caller.
            if (rs.first()) {
                return new Representative(rs.getString("rep_id"), 
                                          rs.getString("email") ,
                                          rs.getString("full_name"));
            } else {
                // fall back to the default representative
                return getSalesRepresentativeByName(conn,"avery");
            }
        } finally {
            // Only the statement is released here; under JDBC, closing a statement also closes its
            // result set.
            SqlUtilities.releaseResources(null,statement,null);
        }
    }


    /** Get the sales representative based on rep_id
     * 
     * @param conn
     * @param repId
     * @return
     * @throws Exception
     */
    public static Representative getSalesRepresentativeByName(Connection conn, String repId) throws Exception {
        PreparedStatement statement=null;
        try {
            // Matches the rep_id column exactly.
            String sql = "select * from SALES_ZONE_REP where rep_id = ?";
            statement = conn.prepareStatement(sql);
            statement.setString(1,repId);
            ResultSet rs = statement.executeQuery();
            if (rs.first()) {
                return new Representative(rs.getString("rep_id"), 
                                          rs.getString("email") ,
                                          rs.getString("full_name"));
            } else {
                // An unknown id is reported as an exception rather than a null return.
                throw new BelroRiaException("Could not get sales representative: " + repId);
            }
        } finally {
            SqlUtilities.releaseResources(null,statement,null);
        }
    }
    
    public static void main( String[] args) {
        Connection conn=null;
        try {
            // Runs one zip lookup against a pooled connection and prints the result; the
            // connection is released in finally.
            conn = HMConnectionPool.getConnection();
            Representative rep = getSalesRepresentativeByZip(conn, "12345");
            System.out.println(rep);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            SqlUtilities.releaseResources(null,null,conn);
        }
    }
}
