/*
 * Resource of the review kind whose getResourceData returns null.
 */
package belroria.keyword;

public class ResourceReview extends Resource {

	@Override
	public String getResourceData() {
		return null;
	}

}
