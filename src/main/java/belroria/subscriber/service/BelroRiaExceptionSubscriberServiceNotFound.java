/*
 * Exception type that carries only a name, passed straight to the BelroRiaException constructor.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;

@SuppressWarnings("serial")
public class BelroRiaExceptionSubscriberServiceNotFound extends BelroRiaException {
    public BelroRiaExceptionSubscriberServiceNotFound(String name) {
        super(name);
    }
}
