package belroria.search.index;

import java.util.ArrayList;
import java.util.List;

/** One <index base='..'> of a search definition with its
 *  include/exclude entries (created by the Digester in SearchProcess).
 */
public class SearchIndex {

	String base;
	/**
	 * Never null. Entries are kept in add order, and the list is returned directly.
	 */
	List<SearchEntry> entries = new ArrayList<SearchEntry>();

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public void addEntry(SearchEntry entry) {
		entries.add(entry);
	}

	public List<SearchEntry> getEntries() {
		return entries;
	}
}
