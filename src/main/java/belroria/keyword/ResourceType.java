/*
 * Collects the resources of one type under its ResourceTypeDef, so a template can show a type's
 * label beside its resources. ResourceListWriter fills one instance per defined type and keeps
 * only those holding at least one resource.
 */
package belroria.keyword;

import java.util.ArrayList;
import java.util.List;

public class ResourceType {

	ResourceTypeDef typeDef;
	List<Resource> resources = new ArrayList<Resource>();
	
	public ResourceType(ResourceTypeDef typeDef) {
		this.typeDef = typeDef;
	}
	
	public void addResource(Resource resource) {
		resources.add(resource);
	}

	public List<Resource> getResources() {
		return resources;
	}

	public ResourceTypeDef getTypeDef() {
		return typeDef;
	}

	public void setTypeDef(ResourceTypeDef typeDef) {
		this.typeDef = typeDef;
	}
	
	@Override
	public String toString() {
		return "resourceType: " + getTypeDef().getType() + ", count: " + resources.size();
	}
}
