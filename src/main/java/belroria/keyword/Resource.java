package belroria.keyword;

import java.util.ArrayList;
import java.util.List;

/** A resource (video, review, ..) with the keyword sets that match it
 *  to solutions.  Created by the Digester (ResourceSet) or by type
 *  through ResourceFactory.
 */
public class Resource {

	protected String key;
	String title;
	String type;
	/**
	 * Zero until setId is called.
	 */
	int id;
	/**
	 * Never null; getKeyWordSets returns this same list, in add order.
	 */
	List<ResourceKeyWordSet> keyWordSets = new ArrayList<ResourceKeyWordSet>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void addKeyWordSet(ResourceKeyWordSet keyWordSet) {
		keyWordSets.add(keyWordSet);
	}

	public List<ResourceKeyWordSet> getKeyWordSets() {
		return keyWordSets;
	}

	/** Data about this resource in the context of a solution
	 */
	public String getResourceData() {
		// This class has no such data and always returns null.
		return null;
	}

	public String toString() {
		return "resource: " + id + ", " + type + ", " + key + ", " + title;
	}
}
