/*
 * Checked exception whose message gives the match count and the problem GUID when too many
 * resources match one solution.
 */
package belroria.keyword;

import belroria.ProblemID;

public class KeyWordExceptionTooManyResources extends Exception {

    public KeyWordExceptionTooManyResources(ProblemID pid, int size) {
        super("Too many resources (" + size + ") for solution: " + pid.getGUID());
    }
}
