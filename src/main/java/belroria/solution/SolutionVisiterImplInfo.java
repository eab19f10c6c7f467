/*
 * Records statistics for each visited solution in SOLUTION_INFO as one row: the solution's GUID,
 * compiler version, XML length, the counts of its step units by type, and its problem statement.
 * Each visit prepares the insert, tallies the step units, binds the eight parameters and runs it.
 */
package belroria.solution;

import belroria.BelroRiaLogger;
import belroria.StepUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SolutionVisiterImplInfo implements SolutionVisiter {
    PreparedStatement _prepSt = null;

    public SolutionVisiterImplInfo() throws Exception {
    }

    public void visitSolution(Connection conn,
            String solutionXml, Solution solution)
            throws Exception {
        String sql = "INSERT INTO SOLUTION_INFO(problemindex, compiler_version, xml_length, step_count, hint_count, question_count, proof_count, problem_statement)"
                + "VALUES(?,?,?,?,?,?,?,?)";
        // A new statement is prepared on every visit and stored in the field, replacing the
        // previous one.
        _prepSt = conn.prepareStatement(sql);

        // Length counts Java chars of the XML string.
        int xml_length = solutionXml.length();
        String compilerVersion = solution.getInputter().getCompilerVersion();
        String problemStatement = solution.getStatement();
        int step_count = 0;
        int hint_count = 0;
        int question_count = 0;
        int proof_count = 0;

        StepUnit [] su = solution.getStepUnits();
        // Type matching is exact and case-sensitive; for types question, step, step, hint the
        // counts become question 1, step 2, hint 1, proof 0. Any other type is logged and adds to
        // no count.
        for(int c=0;c< su.length;c++) {
            String type = su[c].getType();
            if (type.equals("question")) {
                question_count++;
            } else if (type.equals("step")) {
                step_count++;
            } else if (type.equals("hint")) {
                hint_count++;
            } else if (type.equals("proofstep")) {
                proof_count++;
            } else {
                BelroRiaLogger.logMessage("solution_walker", "unknown step type: '" + type + "'", "");
            }
        }

        // Parameters follow the column list order, so the GUID fills problemindex.
        _prepSt.setString(1, solution.getGUID());
        _prepSt.setString(2, compilerVersion);
        _prepSt.setInt(3, xml_length);
        _prepSt.setInt(4, step_count);
        _prepSt.setInt(5, hint_count);
        _prepSt.setInt(6, question_count);
        _prepSt.setInt(7, proof_count);
        _prepSt.setString(8, problemStatement);

        _prepSt.execute();
    }
}
