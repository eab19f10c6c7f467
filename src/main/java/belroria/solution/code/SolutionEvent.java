package belroria.solution.code;

import org.apache.xerces.impl.dv.util.Base64;

/** Code to execute when a solution event of the given type occurs
 *  (<onevent type='...'>code</onevent>)
 *
 */
public class SolutionEvent {
    String type;
    String code;

    public SolutionEvent(String type, String code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    /** The event code, Base64 encoded (as SolutionCode.getCode) */
    public String getCode() {
        // Encoded on every call, using the platform's default charset.
        return Base64.encode(code.getBytes());
    }
}
