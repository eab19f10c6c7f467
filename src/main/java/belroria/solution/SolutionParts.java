package belroria.solution;

/** The rendered parts of a solution: the main HTML
 *  and the data (JavaScript) that goes with it.
 */
public class SolutionParts {
    /**
     * Both parts are null until set.
     */
    String mainHtml;
    String data;

    public String getMainHtml() {
        return mainHtml;
    }

    public void setMainHtml(String mainHtml) {
        this.mainHtml = mainHtml;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
