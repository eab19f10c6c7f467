/*
 * Load-tests a web server by fetching static solution pages for randomly chosen problem ids, one
 * request at a time, and timing each request. buildRecordSetOfRandomSolutions draws random row ids
 * from TEST_ID_LOOKUP and collects the matching problem indexes. The constructor turns each index
 * into a URL under the static solutions directory, downloads the page and logs success, elapsed
 * milliseconds, response length and URL. main takes the host and port from the configured home URI
 * and the request count from its first argument, with 1000 as the default.
 */
package belroria.tester;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetByRow;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbFieldInfo;
import sb.util.SbMessage;
import sb.util.SbUtilities;

public class BelroRiaServerTester {

    public BelroRiaServerTester(String host, int port, int num) throws Exception {
        
        SbRecordSet rsIds = buildRecordSetOfRandomSolutions(num);
        int t = rsIds.getTotalRowCount();
        for (int i=0;  i < t;  i++) {
            String id = rsIds.getRow(i).getString("problemindex");
            
            // The URL is built from host and port, the static solutions dir, the path from
            // ProblemID, then the id again as the last directory before index.html.
            ProblemID pid = new ProblemID(id, '_');
            String url = pid.getSolutionPath();
            url = "http://" + host + ":" + port +
            BelroRiaProperties.getInstance().getStaticSolutionsDir() + "/" + url + "/" + id + "/index.html";
            
            long start = System.currentTimeMillis();
            String result = SbUtilities.getResourceFromWebServer(url);
            long end = System.currentTimeMillis();
            long duration = (end - start);
            
            // Success means the marker text appears in the page; pages without it are still timed
            // and logged, with false.
            boolean success = result.indexOf("Belroria Tutor: Problem") > -1;
            System.out.println(duration + ", " + url);
            SbLogger.postMessage(success + ", " + duration + ", " + result.length() + ", " + url);
            
            
        }
    }
    
    public static SbRecordSet buildRecordSetOfRandomSolutions(int iCount) throws BelroRiaException {
        Statement statement = null;
        PreparedStatement prep = null;
        
        try {
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet(
                    "",
                    "SELECT COUNT(*) FROM TEST_ID_LOOKUP");
            
            // The row count bounds the random draw, and ids are then looked up by ROWID, so a gap
            // in ROWIDs yields no row for that draw.
            int iTotal = SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
            String sDef = "<Name=PROBLEMINDEX>";
            rs = new SbRecordSetByRow(new SbFieldInfo(sDef));
            String sSQL = "SELECT PROBLEMINDEX FROM TEST_ID_LOOKUP WHERE ROWID = ?";
            prep = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection().prepareStatement(sSQL);
            
            while (iCount-- > 0) {
                int iIDToGet = SbUtilities.getRandomNumber(iTotal);
                // Draws of zero and draws with no matching row are dropped without retry, so fewer
                // than iCount rows can come back, possibly with repeats.
                if (iIDToGet > 0) {
                    prep.setInt(1, iIDToGet);
                    ResultSet result = prep.executeQuery();
                    if (result.next()) {
                        String sID = result.getString(1);
                        SbRecordSetRow row = new SbRecordSetRow(rs);
                        row.setColumnValue(0, sID);
                        rs.addRow(row);
                    }
                }
            }
            return rs;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error");
        } finally {
            if (prep != null) {
                try { prep.close(); } catch (Exception e) { }
            }
        }
    }
    

    public static void main(String[] args) {
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplFile("belroria_test.log", null));
            try {
                URL home = new URL(BelroRiaProperties.getInstance().getBelroRiaHomeURI());
                new BelroRiaServerTester(home.getHost(), home.getPort(), args.length > 0 ? Integer.parseInt(args[0]) : 1000);
                
            } catch (Exception e) {
                e.printStackTrace();
                SbMessage.showMessageBox(e, "Error");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exit status is 0 whatever happened; errors show only on the console and in the message
        // box.
        System.exit(0);
    }

}
