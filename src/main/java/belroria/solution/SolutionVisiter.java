package belroria.solution;

import java.sql.Connection;

/**
 * interface visiterClass
 *
 * visitSolution is called for each solution that is walked
 *
 */
public interface SolutionVisiter {

    /**
     * Receives both the XML text and the Solution object for each walked solution.
     */
    public abstract void visitSolution(Connection conn,
            String solutionXml, Solution solution)
            throws Exception;
}
