/*
 * Still registered for "load" in ActionFactory, but every call throws, so clients get an error
 * instead of a response.
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabMessageMainPropertyParser;

import java.io.Writer;

public class LoadAction extends BaseAction {

    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws BelroRiaException {
        throw new BelroRiaException("'load' is no longer used!");
    }
}
