/*
 * A plain bean for one service's fields. The numeric fields are boxed, so they stay null until
 * their setters, which take primitives, are called. Callers that unbox a getter's result must
 * allow for that null.
 */
package belroria.subscriber.service;

import sb.util.SbUtilities;

/** A service definition, as read from HM_SERVICE */
public class HmServiceImplDefault implements HmService {

	String name;
	String label;
	Double cost;
	Integer unitSize;
	Integer unitType;
	Integer metered;

	public HmServiceImplDefault() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public Integer getUnitSize() {
		return unitSize;
	}

	public void setUnitSize(int unitSize) {
		this.unitSize = unitSize;
	}

	public Integer getUnitType() {
		return unitType;
	}

	/** HM_SERVICE.unit_type is read as a string */
	public void setUnitType(String unitType) {
		// Whatever SbUtilities.getInt returns for the given text is stored as the unit type.
		this.unitType = SbUtilities.getInt(unitType);
	}

	/**
	 * Returns the stored number itself, not a boolean, and null if setMetered was never called.
	 */
	public Integer isMetered() {
		return metered;
	}

	public void setMetered(int metered) {
		this.metered = metered;
	}

	public String getNotAvailableMessage() {
		// Built from label, so an unset label gives "null is not available".
		return label + " is not available";
	}

	@Override
	public String toString() {
		// Returns the name, which is null until setName is called.
		return name;
	}
}
