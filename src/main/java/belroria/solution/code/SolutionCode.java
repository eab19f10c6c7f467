package belroria.solution.code;

import org.apache.xerces.impl.dv.util.Base64;

/** A block of code to initialize a solution
 * 
 *
 */
public class SolutionCode {
    /** 
     * The code to execute that initializes variables
     */
    public String code;

    public SolutionCode(String code) {
        this.code = code;
    }

    /**
     * Returns the Base64 form with line breaks turned into spaces, so the value fits inside one
     * quoted string when getJsonDefinition emits it.
     */
    public String getCode() {
        // Base64 encode the stored code (the field is replaced by its encoded form)
        code = Base64.encode(code.getBytes());

        /* the encoder breaks its output into lines; replace
         * those line breaks with spaces.
         */
        if (code != null && code.length() > 0)
            code = code.replace("\n", " ");

        return code;
    }

    public void setCode(String code) {        
        this.code = code;
    }

    @Override
    public String toString() {
        return "SolutionCode [code=" + code + "]";
    }
}
