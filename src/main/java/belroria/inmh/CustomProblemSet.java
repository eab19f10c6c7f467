/*
 * Empty ProblemSet subclass that BookCustom creates once for each problem.
 */
package belroria.inmh;

import belroria.generic.ProblemSet;

class CustomProblemSet extends ProblemSet {
    public CustomProblemSet() {
        
     }
}
