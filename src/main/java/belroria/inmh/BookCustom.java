/*
 * Wraps a caller-supplied list of problem IDs as a Book, building each Problem from the statement
 * text and figure of the solution that SolutionManager looks up by the ID's GUID.
 */
package belroria.inmh;

import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.generic.Book;
import belroria.generic.Problem;
import belroria.generic.ProblemSet;
import belroria.solution.Solution;

import java.util.ArrayList;
import java.util.List;

/** List of custom problems from INMH
 *
 */
public class BookCustom  extends Book {
    
    List<ProblemID> inmhList;
    
    public BookCustom(List<ProblemID> list) {
        inmhList = list;
    }
    
    @Override
    public Problem[] getProblems() {
        List<Problem> probs = new ArrayList<Problem>();
        
        // Each problem gets its own new CustomProblemSet, so no two returned problems share a set
        // instance.
        for (ProblemID p : inmhList) {
            ProblemSet ps = new CustomProblemSet();
            try {
                Solution sol = SolutionManager.getSolution(p.getGUID());
                probs.add(new Problem(ps, p, sol.getStatement(), sol.getStatementFigure()));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return probs.toArray(new Problem[probs.size()]);
    }
}
