package belroria.search.index;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Search  {
	private String name;
	List<SearchIndex> indexes = new ArrayList<SearchIndex>();

	/**
	 * Return true if the passed fileName should be indexed.
	 * 
	 * The last matching entry decides.
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public boolean shouldIndex(String fileName) throws Exception {
		
		// change \ to / so regexp will work...
		fileName = fileName.replace('\\','/');
		// A file that matches no entry is not indexed.
		boolean indexIt = false;
		
		// since all index are within the same search...SearchEntries are
		// do not care what they belong to
		for (int i=0; i < indexes.size(); i++) {
			SearchIndex si = indexes.get(i);
			for (int p=0; p < si.getEntries().size(); p++) {
				SearchEntry se = si.getEntries().get(p);
				
				Pattern regPattern = se.getRegPattern();
				
				Matcher matcher = regPattern.matcher(fileName);
				// lookingAt anchors at the start but not the end: "help/.*" matches "help/a.html"
				// but not "/dev/help/a.html".
				if (matcher.lookingAt()) {
					indexIt = se.getAction().equals(SearchEntry.TYPE_INCLUDE);
				}
			}
		}
		return indexIt;
	}

	// Getters & Setters ...

	public List<SearchIndex> getIndexes() {
		return indexes;
	}

	public void addIndex(SearchIndex index) {
		this.indexes.add(index);
	}

	public void setIndexes(List<SearchIndex> indexes) {
		this.indexes = indexes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
