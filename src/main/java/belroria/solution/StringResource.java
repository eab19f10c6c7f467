/*
 * Holds a string together with a generated key of the form rid_N, which is used to compare
 * resources.
 */
package belroria.solution;

import belroria.BelroRiaUtilities;

public class StringResource {

	String stringResource;
	String resourceKey;
	
	/** Used to provide unique keys to resources
	 * 
	 */
	static int __resourceKeyCounter = 0;
	
	public StringResource(String stringResource) {
		super();
		this.stringResource = stringResource;
		// The static counter is incremented before use, so the first instance gets rid_1 and the
		// second rid_2. Keys rise across all instances in the JVM and are never reset, though
		// setResourceKey can replace one.
		this.resourceKey = "rid_" + (++__resourceKeyCounter);
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getStringResource() {
		return stringResource;
	}

	/** Return escaped String, ready for JS functions.
	 * 
	 * @return
	 */
	public String getStringResourceEscaped() {
		// Escaping is delegated to BelroRiaUtilities so the text can go into JavaScript calls.
		return BelroRiaUtilities.getEscapedText(stringResource);
	}

	public void setStringResource(String stringResource) {
		this.stringResource = stringResource;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof StringResource) {
			StringResource sr = (StringResource)obj;
			// Two resources with the same key are equal even when their text differs.
			return sr.getResourceKey().equals(this.resourceKey);
		}
		// For any object that is not a StringResource, this identity check is false, including for
		// null.
		return super.equals(obj);
	}
	
}
