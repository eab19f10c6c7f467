/*
 * Whiteboard exception type carrying only a message, passed to BelroRiaException.
 */
package belroria.whiteboard;

import belroria.BelroRiaException;

public class CollabExceptionChalkNotATutor extends BelroRiaException {
    public CollabExceptionChalkNotATutor(String msg) {
        super(msg);
    }
}
