/*
 * Maps a content type name to the tutoring context built for it, so solution content gets its own
 * context class and the other known types share the plain one.
 */
package belroria.lwl.context;

import belroria.BelroRiaException;
import belroria.lwl.LWLIntegrationManager;

/** Creates the tutoring context for a content type (LWLIntegrationManager.CONTENT_TYPE_*) */
public class LWLIntegrationContentFactory {

	public static LWLContext createFrom(String contentType, String contentUrl) throws BelroRiaException {
		// The constant is on the left of equals, so a null contentType matches no branch and ends
		// in the exception rather than a NullPointerException.
		if (LWLIntegrationManager.CONTENT_TYPE_SOLUTION.equals(contentType)) {
			return new LWLContextSolution(contentType, contentUrl);
		}
		else if (LWLIntegrationManager.CONTENT_TYPE_VIDEO.equals(contentType)
				|| LWLIntegrationManager.CONTENT_TYPE_BOOKINDEX.equals(contentType)
				|| LWLIntegrationManager.CONTENT_TYPE_REVIEW.equals(contentType)) {
			return new LWLContext(contentType, contentUrl);
		}
		throw new BelroRiaException("Unknown LWL content type: " + contentType);
	}
}
