package belroria.subscriber.service;

/**
 * One service definition. getName is the key HmServiceManager matches on exactly, so it must not
 * change.
 */
public interface HmService {
	/** Return unique name for service (eg. not label), must be fixed.
	 */
	String getName();
	
	/** return user display label for service.
	 */
	String getLabel();
	
	/** return service cost
	 */
	Double getCost();
	
	/** Get unit size
	 */
	Integer getUnitSize();
	
	/** Get unit type of service
	 */
	Integer getUnitType();
	
	/** is service metered
	 */
	Integer isMetered();
	
	String getNotAvailableMessage();
}
