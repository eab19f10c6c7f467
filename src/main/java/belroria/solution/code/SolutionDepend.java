package belroria.solution.code;

/** An external resource (script) the solution depends on
 *  (<depend src='...'/>)
 *
 */
public class SolutionDepend {
    String depend;

    /**
     * The src is stored as given.
     */
    public SolutionDepend(String src) {
        this.depend = src;
    }

    public String getDepend() {
        return depend;
    }
}
