package belroria.solution;

import belroria.BelroRiaUtilities;

/**
 * Token data for display. All fields are public and set once by the constructor; only getMouseOver
 * escapes its value.
 */
public class BelroRiaToken {
    public String _sToken;
    public String _sSymbol;
    public String _sValue;
    public String _sGifFile;
    public String _mouseOver;
    public String _mouseOverKey;
    public String _cssClass;

    /** BelroRia Tutor standard token
     * 
     * @param key the mouse over key
     * @param token the token
     * @param symbol the symbol name
     * @param value the value of the token, if any
     * @param gifFile the gif file
     * @param mouseOver the mouse over text
     * @param cssClass the css class
     */
    public BelroRiaToken(String key, String token, String symbol, String value,
            String gifFile, String mouseOver, String cssClass) {
        _sToken = token;
        _sSymbol = symbol;
        _sValue = value;
        _sGifFile = gifFile;
        _mouseOver = mouseOver;
        _mouseOverKey = key;
        _cssClass = cssClass;
    }

    /**
     * Escapes on every read. The raw _mouseOver field stays unescaped, so code that reads the
     * field directly gets unescaped text.
     */
    public String getMouseOver() {
        return BelroRiaUtilities.getEscapedText(_mouseOver);
    }

    /**
     * The key is returned as stored, without the escaping applied to the mouse-over text.
     */
    public String getMouseOverKey() {
        return _mouseOverKey;
    }
}
