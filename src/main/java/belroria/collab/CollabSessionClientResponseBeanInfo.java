package belroria.collab;

/** JSON properties of CollabSessionClientResponse (see JsonBeanInfo). */
public class CollabSessionClientResponseBeanInfo extends JsonBeanInfo {
	/**
	 * Found by name, CollabSessionClientResponse plus BeanInfo, when the Introspector looks up the
	 * class.
	 */
	public CollabSessionClientResponseBeanInfo() {
		super(CollabSessionClientResponse.class);
	}
}
