/*
 * Contract for every collab request handler: doAction reads the parsed message and writes its
 * whole response to the writer, and implementations inherit Constants.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.Constants;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public interface CollabServerAction extends Constants {

	abstract public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException, IOException;

}
