package belroria.lwl.context;

/** The content a tutoring (LWL) session is about: its type, its URL and the
 *  direction shown to the tutor.  Subclasses give the direction of their type.
 */
public class LWLContext {

	String type;
	/**
	 * Protected so subclasses can build their direction from it.
	 */
	protected String url;

	public LWLContext(String type, String url) {
		this.type = type;
		this.url = url;
	}

	/** The direction shown with the content; none for a plain context */
	public String getDirection() {
		// An empty string, never null, for a plain context.
		return "";
	}

	public String getUrl() {
		return url;
	}
}
