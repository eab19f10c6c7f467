/*
 * Command-line check that prints the part file names for every online video set of each level-one
 * TOC subject. main lists those subjects, runs doTest for each one in turn and then exits. doTest
 * queries the distinct sets for its subject and builds a VideoSet for each, which loads the parts,
 * then prints each part with a ".flv" suffix.
 */
package belroria.thinkwell;

import belroria.BelroRiaProperties;

import java.io.File;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class VideoTester {
   
    String subject;
    String baseDir;
    File _groupOutput;
    
    public VideoTester(String subject) throws Exception {
        this.subject = subject;
    }
    
    public void doTest() throws Exception {
        
        // DISTINCT over subject, parent, title and set number yields each set once, and single
        // quotes in the subject are doubled before it is placed in the literal.
        String sql = "select distinct t.subject, v.parent_id, v.title, set_number " +
         " from   TW_VIDEOS v, TW_TOC t " + 
         " where  v.online = 1 " +
         " and t.id = v.parent_id " +
         " and subject = '" + SbUtilities.replaceSubString(subject, "'", "''") + "'";
        
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
        for(int i = 0; i < rs.getTotalRowCount();i++) {
            SbRecordSetRow r = rs.getRow(i);
            // A connection is requested from the data source for every set row.
            VideoSet vs = new VideoSet(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), 
                    r.getString("subject"),
                    r.getString("title"),
                    SbUtilities.getInt(r.getColumnValue("parent_id")),
                    SbUtilities.getInt(r.getColumnValue("set_number")),"");     
            
            String[] parts = vs.getParts();
            
            SbStringList missing = new SbStringList();
            // Prints one line per part, for example the part "501_Ex1" prints as "501_Ex1.flv".
            for(int p=0;p<parts.length;p++) {
                System.out.println(parts[p] + ".flv");
            } 
        }
    }
    
    public static void main(String as[]) {
        try {
            // A verbose listener is attached so that the SbLogger progress messages are shown.
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
            SbLogger.postMessage("Writing static video output files");

            String sql = "select * from TW_TOC where level = 1";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
            for(int i = 0; i < rs.getTotalRowCount();i++) {
                String subject = rs.getRow(i).getString("subject");
                VideoTester vWriter = new VideoTester(subject);
                vWriter.doTest();
            }
            SbLogger.postMessage("complete");
       
        }
        catch(Exception e) {
            // Any failure stops the remaining subjects and prints the stack trace, and the exit
            // below still uses status 0.
            e.printStackTrace();
        }
        System.exit(0);
    }

}
