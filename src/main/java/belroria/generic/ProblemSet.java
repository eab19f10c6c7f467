package belroria.generic;

import java.util.ArrayList;
import java.util.List;

/** A ProblemSet holds the problems of one problem set
 * (SOLUTIONS.PROBLEMSET) of a Section, in section order.
 * 
 */
public class ProblemSet {
	
	/** Collection of Problem objects
	 * 
	 */
	List problems = new ArrayList();
	
	/** Creates an empty problem set
	 * 
	 */
	public ProblemSet() {
	}
	
	/** return an array of the problems in this set
	 * 
	 */
	public Problem[] getSolutions() {
		// Returns a new array on each call, so changing it does not change the set.
		return (Problem[])problems.toArray(new Problem[problems.size()]);
	}
}
