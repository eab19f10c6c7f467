package belroria.solution.variable;

import org.apache.xerces.impl.dv.util.Base64;

/** A variable defined in the <define> section of a solution
 *  (<var name='...' type='...'>init code</var>)
 *
 */
public class SolutionVariable {

    public enum VariableType {
        PROVIDED, STRING;

        /** Map the 'type' attribute: none means PROVIDED */
        public static VariableType mapType(String type) {
            // Matches "string" ignoring case; null or any other value gives PROVIDED.
            return "string".equalsIgnoreCase(type) ? STRING : PROVIDED;
        }
    }

    String name;
    VariableType type;
    String initCode;

    public SolutionVariable(String name, VariableType type, String initCode) {
        this.name = name;
        this.type = type;
        this.initCode = initCode;
    }

    public String getName() {
        return name;
    }

    public VariableType getType() {
        return type;
    }

    /** The trimmed init code, Base64 encoded */
    public String getInitCode() {
        // Trimmed before encoding, with the platform's default charset; " x=1 " encodes as "x=1".
        return Base64.encode(initCode.trim().getBytes());
    }
}
