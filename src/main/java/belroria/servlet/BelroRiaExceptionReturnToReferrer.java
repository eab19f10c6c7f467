/*
 * A BelroRiaException that Login catches to redirect the user to the referring page.
 */
package belroria.servlet;

import belroria.BelroRiaException;

class BelroRiaExceptionReturnToReferrer extends BelroRiaException {
    public BelroRiaExceptionReturnToReferrer(String msg) {
        super(msg);
    }
}
