/*
 * Holds a demo partner's name and key prefix, with plain getters and setters; Login builds partner
 * ids from the prefix.
 */
package belroria.servlet;

class HmDemoOwner {
	
	String name, key_prefix;
	
	public HmDemoOwner(String name, String prefix) {
		this.name = name;
		this.key_prefix = prefix;
	}
	public String getKey_prefix() {
		return key_prefix;
	}
	public void setKey_prefix(String key_prefix) {
		this.key_prefix = key_prefix;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
