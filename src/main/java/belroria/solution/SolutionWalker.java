/*
 * Walks the active solutions stored in the SOLUTIONS table book by book. It either records
 * per-solution step statistics into a freshly recreated SOLUTION_INFO table or hands each parsed
 * solution to a caller-supplied visiter. Both constructors do all their work when called: they get
 * the data source from BelroRiaProperties, read a set of book titles, then run one prepared query
 * per title to fetch that book's active solutions. Any failure is wrapped in an SbException, so a
 * single bad row stops the whole walk.
 */
package belroria.solution;

import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;
import belroria.SolutionManager;
import belroria.StepUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbUtilities;

/** Create a simple database table that holds
 *  a few statistics on each solution.
 *
 */
public class SolutionWalker {

    DataSource _source;
    /**
     * Insert statement for SOLUTION_INFO, prepared once and reused for every solution row, with
     * its seven parameters bound in column order.
     */
    PreparedStatement _prepSt;

    Logger _logger = LoggerFactory.getLogger(SolutionWalker.class);

    public SolutionWalker() throws SbException {
        try {
            _source = BelroRiaProperties.getInstance().getDataSourceObject();

            String s = "INSERT INTO SOLUTION_INFO(problemindex" + ", compiler_version"
                    + ", xml_length, step_count"
                    + ", hint_count, question_count"
                    + ", proof_count)VALUES(?,?,?,?,?,?,?)";
            Connection conn = _source.getConnection();
            _prepSt = conn.prepareStatement(s);

            Statement stm = conn.createStatement();
            try {
                // The drop fails when the table does not exist yet, and that exception is
                // swallowed so a first run still goes on to create it.
                stm.executeUpdate("DROP TABLE SOLUTION_INFO");
            } catch (Exception e) {
            }

            // Because problemindex is the primary key, a PROBLEMINDEX appearing twice makes the
            // insert fail and aborts the walk. The insert never sets problem_statement, so that
            // column stays null.
            String siq = "CREATE TABLE SOLUTION_INFO(" + " problemindex varchar(100) PRIMARY KEY, "
                    + " compiler_version varchar(50), "
                    + " xml_length integer, " + " step_count integer, "
                    + " hint_count integer, " + " question_count integer, "
                    + " proof_count integer, problem_statement text)";
            System.out.println(siq);
            stm.executeUpdate(siq);

            // Only book titles not containing CPM are walked.
            String sSQL = "select DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE NOT LIKE '%CPM%'";

            SbRecordSet rsB = _source.getSbDBConnection().createRecordSet("", sSQL);
            PreparedStatement psBook = conn.prepareStatement("select PROBLEMINDEX, length(SOLUTIONXML) FROM "
                    + "SOLUTIONS S WHERE BOOKTITLE = ? AND ACTIVE = 1");
            for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
                String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");
                psBook.setString(1, sBook);
                SbRecordSet rs = new SbRecordSetFromResultSet(psBook.executeQuery(), "solutions");

                _logger.info("Processing '" + rs.getTotalRowCount()
                        + "' from '" + sBook + "'");
                int t = rs.getTotalRowCount();
                for (int i = 0; i < t; i++) {
                    SbRecordSetRow row = rs.getRow(i);
                    String sID = row.getString("PROBLEMINDEX");
                    // Read by position because the computed length(SOLUTIONXML) column has no
                    // alias to look up by name.
                    int xml_length = SbUtilities.getInt(row.getColumnValue(1));
                    Solution solution = SolutionManager.getSolution(sID);
                    String compilerVersion = solution.getInputter().getCompilerVersion();

                    int step_count = 0;
                    int hint_count = 0;
                    int question_count = 0;
                    int proof_count = 0;

                    StepUnit[] su = solution.getStepUnits();
                    int ct = su.length;
                    // Tallies each step unit by its type string. For example, units of type step,
                    // step, hint and question give step_count 2, hint_count 1, question_count 1
                    // and proof_count 0. Any other type is logged and not counted.
                    for (int c = 0; c < ct; c++) {
                        String type = su[c].getType();
                        if (type.equals("question"))
                            question_count++;
                        else if (type.equals("step"))
                            step_count++;
                        else if (type.equals("hint"))
                            hint_count++;
                        else if (type.equals("proofstep"))
                            proof_count++;
                        else
                            BelroRiaLogger.logMessage("solution_walker",
                                    "unknown step type: '" + type + "'", "");
                    }

                    _prepSt.setString(1, sID);
                    _prepSt.setString(2, compilerVersion);
                    _prepSt.setInt(3, xml_length);
                    _prepSt.setInt(4, step_count);
                    _prepSt.setInt(5, hint_count);
                    _prepSt.setInt(6, question_count);
                    _prepSt.setInt(7, proof_count);
                    // Each row is inserted as soon as its counts are known; there is no batching,
                    // so rows already written stay if a later solution fails.
                    _prepSt.execute();
                }
            }
            
        } catch (Exception e) {
            throw new SbException(e, "Error creating Solution Checker object");
        }
        _logger.info("SolutionWalker complete");
    }

    /** Parse the active solutions of each book (column BOOKTITLE) that
     *  bookSql selects and pass each one to the visiter.
     */
    public SolutionWalker(String bookSql, SolutionVisiter visiter) throws SbException {
        Connection conn = null;
        try {
            _source = BelroRiaProperties.getInstance().getDataSourceObject();
            conn = _source.getConnection();

            // bookSql must return a BOOKTITLE column, since each title is read by that name below.
            SbRecordSet rsB = _source.getSbDBConnection().createRecordSet("", bookSql);
            PreparedStatement psBook = conn.prepareStatement("select PROBLEMINDEX, SOLUTIONXML FROM "
                    + "SOLUTIONS S WHERE BOOKTITLE = ? AND ACTIVE = 1");
            for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
                String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");
                psBook.setString(1, sBook);
                SbRecordSet rs = new SbRecordSetFromResultSet(psBook.executeQuery(), "solutions");

                _logger.info("Processing '" + rs.getTotalRowCount()
                        + "' from '" + sBook + "'");
                for (int i = 0; i < rs.getTotalRowCount(); i++) {
                    String xml = rs.getRow(i).getString("SOLUTIONXML");
                    // One XML document can parse into several solutions; each is visited with the
                    // same xml string.
                    for (Solution solution : SolutionParser.parseXML(xml, null, null, null)) {
                        // All visits share this connection, and it is released only in the finally
                        // block after the walk.
                        visiter.visitSolution(conn, xml, solution);
                    }
                }
            }
        } catch (Exception e) {
            throw new SbException(e, "Error walking solutions");
        } finally {
            // Only the connection is released here; the null arguments mean no statement or result
            // set is passed in.
            SqlUtilities.releaseResources(null, null, conn);
        }
        _logger.info("SolutionWalker complete");
    }

    public static void main(String[] args) {
        try {
        	// Standalone mode and a verbose log listener are set up before the walk so its
        	// messages are printed.
        	SbUtilities.isStandAlone(true);
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
            new SolutionWalker();
            System.out.println("Complete!!");
        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
        // Exits with status 0 even after a failure, because exceptions are posted to the logger
        // rather than rethrown.
        System.exit(0);
    }
}
