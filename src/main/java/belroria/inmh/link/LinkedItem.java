package belroria.inmh.link;

/** A <linked-item key='..' title='..'/>: a resource linked to a help file,
 *  the title is optional (looked up by its key when missing).
 */
public class LinkedItem {

	String key;
	String title;

	public LinkedItem() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Unset fields print as "null", e.g. "key: k1, title: null".
	 */
	public String toString() {
		return "key: " + key + ", title: " + title;
	}
}
