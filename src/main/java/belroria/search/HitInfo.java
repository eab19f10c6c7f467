package belroria.search;

/**
 * Pairs the hits with the index they were found in.
 */
public class HitInfo {
	
	/** The index that the search was made in
	 */
	SearchIndex searchIndex;
	
	/** The resulting hits
	 */
	Hit [] hits;
	
	public HitInfo(SearchIndex searchIndex, Hit [] hits) {
		super();
		this.searchIndex = searchIndex;
		this.hits = hits;
	}
	public Hit[] getHits() {
		return hits;
	}
	public SearchIndex getSearchIndex() {
		return searchIndex;
	}
}
