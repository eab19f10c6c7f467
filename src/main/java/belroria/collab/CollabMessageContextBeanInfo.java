package belroria.collab;

/** JSON properties of CollabMessageContext (see JsonBeanInfo). */
public class CollabMessageContextBeanInfo extends JsonBeanInfo {
	/**
	 * The Introspector finds this class by name: CollabMessageContext plus BeanInfo.
	 */
	public CollabMessageContextBeanInfo() {
		super(CollabMessageContext.class);
	}
}
