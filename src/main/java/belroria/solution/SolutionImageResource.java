/*
 * Holds a MathML string paired with an id, both set by the constructor and changeable through
 * plain accessors.
 */
package belroria.solution;

public class SolutionImageResource {

    String mathMl;
    String id;
    
    public SolutionImageResource(String id, String mathMl) {
        this.id = id;
        this.mathMl = mathMl;
    }
    public String getMathMl() {
        return mathMl;
    }
    public void setMathMl(String mathMl) {
        this.mathMl = mathMl;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
}
