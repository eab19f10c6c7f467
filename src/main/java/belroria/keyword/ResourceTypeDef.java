/*
 * Defines the known resource kinds, each with a type string compared against a resource's type, a
 * display label and a default resource path.
 */
package belroria.keyword;

import java.util.ArrayList;
import java.util.List;

/** Resource Type Definition
 * 
 * 
 */
public class ResourceTypeDef {
	
	/**
	 * The static block fills this list once when the class loads. Its order sets the order of
	 * groups in ResourceListWriter output, and a resource whose type is not listed never appears
	 * there.
	 */
	public static List<ResourceTypeDef> RESOURCE_TYPES = new ArrayList<ResourceTypeDef>();
	
	static {
		RESOURCE_TYPES.add(new ResourceTypeDef("video", "Videos", "/help/videos"));
		RESOURCE_TYPES.add(new ResourceTypeDef("review", "Review Exercies", "/"));
	}

	String type;
	
	String label;
	
	String defaultResource;
	
	public ResourceTypeDef(String type, String label, String defaultResource) {
		this.type = type;
		this.label = label;
		this.defaultResource = defaultResource;
	}
	
	public String getDefaultResource() {
		return defaultResource;
	}

	public void setDefaultResource(String defaultResource) {
		this.defaultResource = defaultResource;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
