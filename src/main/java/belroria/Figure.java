package belroria;

/** This object represents a solution step figure.
 */
public class Figure {

    String _sPath;

    /**
     * Keeps the path exactly as given; nothing is checked or resolved.
     */
    public Figure(final String sPathToFigure) {
        _sPath = sPathToFigure;
    }

    /**
     * Get the file path to the figure.
     * 
     * @return Path to the figure
     */
    public String getPath() {
        return _sPath;
    }
}
