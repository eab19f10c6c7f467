/*
 * Maps service names to subscriber service classes and builds instances by name. create looks up
 * the class, instantiates it through its no-argument constructor, and attaches the definition that
 * HmServiceManager holds for the same name. The registry is a static map shared by the whole
 * process, and addServiceType can extend it or overwrite entries.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;

import java.util.HashMap;
import java.util.Map;

public class BelroRiaSubscriberServiceFactory {
	/**
	 * Name "video_combined" is not registered; that class is built directly.
	 */
	static Map<String, Class> serviceTypes = new HashMap<String, Class>();

	static {
		serviceTypes.put("solution", BelroRiaSubscriberServiceSolution.class);
		serviceTypes.put("tutoring", BelroRiaSubscriberServiceTutoring.class);
		serviceTypes.put("video_all", BelroRiaSubscriberServiceVideoAll.class);
		serviceTypes.put("video_school", BelroRiaSubscriberServiceVideoSchool.class);
		serviceTypes.put("catchup", BelroRiaSubscriberServiceCatchup.class);
	}

	/**
	 * Add (or override) a service type; the class should extend {@link BelroRiaSubscriberService}.
	 */
	public static void addServiceType(String serviceName, Class clazz) {
		serviceTypes.put(serviceName, clazz);
	}
	
	public static BelroRiaSubscriberService create(String serviceName) throws BelroRiaException {
		try {
			BelroRiaSubscriberService service = (BelroRiaSubscriberService) serviceTypes
					.get(serviceName).newInstance();
			service.setService(HmServiceManager.getInstance().getServiceDefinition(serviceName));
			return service;
		} catch (Exception e) {
			// An unknown name (the lookup yields null), a failed instantiation or cast, or a
			// failed definition lookup all end here, with no cause attached.
			throw new BelroRiaException("Could not create service: " + serviceName);
		}
	}
}
