/*
 * Builds attribute text for a link to one problem, given whether its solution is available.
 */
package belroria.bookindex;

import belroria.ProblemID;

public interface ProblemLink {
    
    String getLink(ProblemID pid, boolean solutionAvailable);
}
