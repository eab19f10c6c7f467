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

    public String getCode() {
        // Base64 encode the stored code (the field keeps the code itself)
        String code = Base64.encode(this.code.getBytes());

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
