/*
 * Reads a tab-separated file of lesson/pid pairs, recreates the CUSTOM_QUIZ_LESSON_PIDS table and
 * inserts each well-formed line. It then looks each pid up among active SOLUTIONS rows and posts
 * problems to the "upload" log channel. The constructor does all the work through processFile.
 * main registers a verbose log listener first and passes its single file argument.
 */
package belroria.upload;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

/** Upload tab separated lesson/pid pairs into CUSTOM_QUIZ_LESSON_PIDS
 *  and report pids that have no active problem.
 */
public class CustomQuizUpload {

    static Logger _logger = Logger.getLogger(CustomQuizUpload.class);

    public CustomQuizUpload(File file) {
        processFile(file);
    }

    /**
     * Runs on the same connection before any insert; dropping first means every upload replaces
     * all earlier rows rather than appending.
     */
    private void createTable(Connection conn) throws Exception {
        String sqlDelete = "drop table if exists CUSTOM_QUIZ_LESSON_PIDS";
        String sqlCreate = "create table CUSTOM_QUIZ_LESSON_PIDS(" +
                        "   id integer auto_increment not null primary key," +
                    "   lesson varchar(250) not null," +
                    "   pid varchar(250) not null " +
                    ")   ";
        conn.createStatement().executeUpdate(sqlDelete);
        conn.createStatement().executeUpdate(sqlCreate);
    }

    private void processFile(File file) {
        Connection conn = null;
        PreparedStatement insertStatement = null;
        PreparedStatement selectStatement = null;
        try {
            SbLogger.postMessage("Custom Quiz lesson pids are being uploaded", "upload");
            conn = HMConnectionPool.getConnection();
            createTable(conn);
            int lineCount = 0;
            String sql = "insert into CUSTOM_QUIZ_LESSON_PIDS(lesson, pid)" +
                    "values(?,?)";
            insertStatement = conn.prepareStatement(sql);
            // readLines without a charset argument decodes with the platform default encoding.
            List<String> fileLines = FileUtils.readLines(file);
            
            String sqlInsert = "select problemindex from SOLUTIONS" +
            		" where problemindex like ? and active = 1";
            selectStatement = conn.prepareStatement(sqlInsert);
            // lineCount rises for every line, including skipped ones, so the final count is total
            // lines read, not rows inserted.
            for (String line : fileLines) {
                lineCount++;
                if (line.startsWith("#"))
                    continue;
                
                String[] fields = line.split("\t");
                // split drops trailing empty strings, so "math\t" gives one field and is rejected,
                // while "\tp1" gives an empty lesson and is accepted.
                if(fields.length != 2) {
                    SbLogger.postMessage(line,"upload");
                    SbLogger.postMessage(lineCount + ") incorrect number of fields","upload");
                    continue;
                }
                String lesson = fields[0];                
                String pid = fields[1];

                insertStatement.setString(1,lesson);
                insertStatement.setString(2,pid);
                // A failed insert is only reported; processing continues with the active-problem
                // check for the same line.
                if(insertStatement.executeUpdate() != 1) {
                    SbLogger.postMessage(line,"upload");
                    SbLogger.postMessage(lineCount + ") Custom quiz record not added","upload");
                }

                // The pid is turned into a LIKE pattern so a match ignores its sixth segment.
                String activePidSearch = getActivePid(pid);
                selectStatement.setString(1, activePidSearch);
                ResultSet resultSet = selectStatement.executeQuery();
                if (resultSet.next() == false) {
                    SbLogger.postMessage(line,"upload");
                    SbLogger.postMessage(lineCount + ") could not find active problem for pid: " + pid,"upload");
                }
            }
            SbLogger.postMessage("custom_quiz upload processing complete: count: " + lineCount,"upload");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SqlUtilities.releaseResources(null,insertStatement, conn);
        }
    }

    /**
     * Example: "a_b_c_d_e_f_g" becomes "a_b_c_d_e_%_g"; pids with five or fewer segments come back
     * unchanged. Note that "_" in a LIKE pattern also matches any single character.
     */
    private String getActivePid(String pid) {
        String[] parts = pid.split("\\_"); // sixth segment is replaced by a LIKE wildcard
        if (parts.length > 5)
            parts[5] = "%";
        String result = "";
        for(String part: parts) {
            if(result.length() > 0)
                result += "_";
            result += part;
        }
        return result;
        
    }

    
    public static void main(String[] args) {
        try {
            // Exactly one argument, the file path, is accepted.
            if (args.length != 1)
                throw new Exception("Must provide filename");
            // Registered before processing so the upload's posted messages are shown.
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
            new CustomQuizUpload(new File(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
