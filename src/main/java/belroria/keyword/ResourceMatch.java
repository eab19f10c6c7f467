/*
 * Pairs a resource with the keyword sequence that matched it. ResourceKeyWordUtils stores the
 * sequence's string form in SOLUTION_RESOURCES, and ResourceListWriter groups matches by the
 * resource's type.
 */
package belroria.keyword;

public class ResourceMatch {

	Resource resource;
	KeyWordSequence sequence;
	
	public ResourceMatch(Resource resource, KeyWordSequence sequence) {
		this.resource = resource;
		this.sequence = sequence;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public KeyWordSequence getSequence() {
		return sequence;
	}

	public void setSequence(KeyWordSequence sequence) {
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		return resource + ", " + sequence;
	}

	
}
