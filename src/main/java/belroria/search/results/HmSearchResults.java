/*
 * Searches the index once at construction through the HMIndexSearcher singleton, using the trimmed
 * term, and keeps the returned map for getHits; a null term is passed on unchanged.
 */
package belroria.search.results;

import belroria.BelroRiaException;
import belroria.search.HMIndexSearcher;
import belroria.search.HitInfo;

import java.util.Map;

public class HmSearchResults {
    
    String term;
    Map<String,HitInfo> indexHits;
    
    public HmSearchResults(String term) throws BelroRiaException {
        if(term != null) {
            this.term = term.trim();
        }
        indexHits = HMIndexSearcher.getInstance().searchForAll(this.term);
    }
    
    
    public Map<String, HitInfo> getHits() {
        return indexHits;
    }
}
