package belroria;

import java.util.ArrayList;
import java.util.List;

/** A named problem set holding the ids of its problems
 *  (as found by SolutionIndexManager.doSearch).
 */
public class BelroRiaProblemSet {

	String _setName;
	List<ProblemID> _problems = new ArrayList<ProblemID>();

	public BelroRiaProblemSet(String setName) {
		_setName = setName;
	}

	public void addProblem(ProblemID probId) {
		// Problems keep the order they were added in, and duplicates are kept.
		_problems.add(probId);
	}

	public ProblemID[] getProblems() {
		// Returns a new array, so changing it does not change the set.
		return _problems.toArray(new ProblemID[_problems.size()]);
	}

	public String getSetName() {
		return _setName;
	}
}
