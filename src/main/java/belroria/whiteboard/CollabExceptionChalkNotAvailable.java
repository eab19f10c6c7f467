/*
 * Whiteboard exception built from a message alone or with its causing Throwable, both passed to
 * BelroRiaException.
 */
package belroria.whiteboard;

import belroria.BelroRiaException;

public class CollabExceptionChalkNotAvailable extends BelroRiaException {

    public CollabExceptionChalkNotAvailable(Throwable exception, String msg) {
        super(exception, msg);
    }

    public CollabExceptionChalkNotAvailable(String msg) {
        super(msg);
    }
}
