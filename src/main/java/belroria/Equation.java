package belroria;

/** This object represents a solution step equation.
 */
public class Equation {

    String _sPath;

    /**
     * Keeps the path exactly as given; nothing is checked or resolved.
     */
    public Equation(final String sPathToEquation) {
        _sPath = sPathToEquation;
    }

    /**
     * Get the file path to the equation.
     * 
     * @return Path to the equation
     */
    public String getPath() {
        return _sPath;
    }
}
