package belroria.concordance;

import java.util.ArrayList;
import java.util.List;

/** A problem number of a concordance entry: an optional prefix ending in '-'
 *  (as in 'A-5'), the number, and optional sub-problem letters, either one
 *  ('5d') or a range of letters ('1a-c' is 1a, 1b, 1c).
 */
public class ProblemNumber {
	String _prefix = "";
	String _number = "";
	String _subProblem = "";
	String[] _subProblems;

	public ProblemNumber(String pn) {
		String rest = pn == null ? "" : pn.trim();
		// A prefix is taken only when the text before the first '-' is non-empty and has no digit.
		// "A-5" gives the prefix "A-", while in "1a-c" the dash stays in the sub-problem.
		int dash = rest.indexOf('-');
		if (dash > 0 && !hasDigit(rest.substring(0, dash))) {
			_prefix = rest.substring(0, dash + 1);
			rest = rest.substring(dash + 1);
		}
		int i = 0;
		while (i < rest.length() && Character.isDigit(rest.charAt(i)))
			i++;
		_number = rest.substring(0, i);
		rest = rest.substring(i);
		// Text after the number that does not start with a letter, as in "5.2", is dropped, and
		// getSubProblems stays null.
		if (rest.length() > 0 && Character.isLetter(rest.charAt(0))) {
			_subProblem = rest;
			String[] letters = rest.split("-");
			// Only a single letter on each side of the dash counts as a range. A reversed range
			// such as "c-a" gives an empty array, and any other letters give one sub-problem.
			if (letters.length == 2 && letters[0].length() == 1 && letters[1].length() == 1) {
				List<String> subs = new ArrayList<String>();
				for (char c = letters[0].charAt(0); c <= letters[1].charAt(0); c++)
					subs.add(getProblemNumberBase() + c);
				_subProblems = subs.toArray(new String[subs.size()]);
			} else {
				_subProblems = new String[] { getProblemNumberBase() + rest };
			}
		}
	}

	/** The problem 'number' of the range that begins with start (same prefix, no sub-problems) */
	public ProblemNumber(ProblemNumber start, int number) {
		// For example, start "A-5" and number 7 give "A-7".
		this(start.getPrefix() + number);
	}

	private static boolean hasDigit(String s) {
		for (int i = 0; i < s.length(); i++)
			if (Character.isDigit(s.charAt(i)))
				return true;
		return false;
	}

	/** the number, 0 if there is none */
	public int getProblemNumberInt() {
		try {
			// Both an empty number and one too large for an int give 0.
			return Integer.parseInt(_number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the sub-problem letters ('d' or 'a-c'), "" if there are none */
	public String getSubProblem() {
		return _subProblem;
	}

	/** the sub-problems as full problem numbers ('1a','1b','1c'), null if not known */
	public String[] getSubProblems() {
		return _subProblems;
	}

	public void setSubProblems(String[] subProblems) {
		_subProblems = subProblems;
	}

	public String getPrefix() {
		return _prefix;
	}

	/** prefix and number, without sub-problem letters */
	public String getProblemNumberBase() {
		return _prefix + _number;
	}

	public String toString() {
		return getProblemNumberBase() + _subProblem;
	}
}
