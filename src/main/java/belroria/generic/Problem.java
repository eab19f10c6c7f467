package belroria.generic;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.solution.Solution;

import java.net.URL;

import sb.logger.SbLogger;

/** A Problem is one solution of a ProblemSet, linked to the
 * problems before and after it in its Book.
 * 
 */
public class Problem {
	/**
	 * Neither the set nor the statement figure passed to the constructor is kept; only the id and
	 * the statement are stored.
	 */
	ProblemID problemID;
	String statement;
	
	/** GUIDs of the neighbouring problems, null at the ends
	 * 
	 */
	String nextGUID;
	String prevGUID;
	
	/** Create a problem
	 * 
	 * @param problemSet The set the problem is in
	 * @param problemID The id of the problem
	 * @param statement The problem statement HTML, if null it is read from the solution when needed
	 * @param statementFigure The HTML of the statement figure
	 */
	public Problem(ProblemSet problemSet, ProblemID problemID, String statement, String statementFigure) {
		this.problemID = problemID;
		this.statement = statement;
	}
	
	/** Get the id of this problem
	 * 
	 */
	public ProblemID getProblemID() {
		return problemID;
	}
	
	/** Get the GUID of the next problem
	 * 
	 * @return null if this is the last problem
	 */
	public String getNextGUID() {
		return nextGUID;
	}
	
	/** Get the GUID of the previous problem
	 * 
	 * @return null if this is the first problem
	 */
	public String getPrevGUID() {
		return prevGUID;
	}
	
	/** Get the problem statement HTML, read from the solution
	 * the first time if not given.
	 * 
	 */
	public String getProblemStatement() {
		// A failed load sets the statement to an empty string, so a failing solution is not read
		// again.
		if (statement == null)
			loadStatement();
		return statement;
	}
	
	/** Get the absolute URL of the static solution page
	 * 
	 */
	public String getProblemURL() {
		BelroRiaProperties p = BelroRiaProperties.getInstance();
		// For example, a solutions dir "/s", a solution path "a/b" and GUID "g" give
		// "/s/a/b/g/index.html".
		String path = p.getStaticSolutionsDir() + "/" + problemID.getSolutionPath() + "/" + problemID.getGUID() + "/index.html";
		try {
			// Resolved against the home URI: a path starting with "/" replaces its path. If either
			// URL is malformed, the bare path is returned.
			return new URL(new URL(p.getBelroRiaHomeURI()), path).toString();
		} catch (Exception e) {
			SbLogger.postMessage("Error creating problem URL", "error", e);
			return path;
		}
	}
	
	/**
	 * Any error reading the solution is logged and leaves an empty statement, not an exception.
	 */
	private void loadStatement() {
		try {
			Solution sol = SolutionManager.getSolution(problemID.getGUID());
			statement = sol.getStatement();
		} catch (Exception e) {
			SbLogger.postMessage("Error reading statement for '" + problemID.getGUID() + "'", "error", e);
			statement = "";
		}
	}
}
