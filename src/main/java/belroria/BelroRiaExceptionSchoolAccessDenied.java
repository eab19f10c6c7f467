/*
 * Access-denied exception whose message is posted to the log when it is created.
 */
package belroria;

public class BelroRiaExceptionSchoolAccessDenied extends BelroRiaException {

    public BelroRiaExceptionSchoolAccessDenied(String sSolution) {
        super(sSolution);
    }
	
}
