/*
 * Searches a fixed set of named indexes, each wrapped in a SearchIndex with a display label, and
 * returns capped, de-duplicated hits. searchForAll cleans the term, runs searchFor on every index
 * and gathers one HitInfo per index, keyed by index name. searchFor parses the term against the
 * content and group_title fields and converts up to the first twenty Lucene hits through
 * HitFactory. One instance is cached statically until flush drops it, after which getInstance
 * builds new SearchIndex objects.
 */
package belroria.search;

import belroria.BelroRiaException;
import belroria.BelroRiaLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/** Search multiple indexes
 *  
 *
 */
public class HMIndexSearcher {

    static private HMIndexSearcher __instance;

    static public HMIndexSearcher getInstance() throws BelroRiaException {
        if (__instance == null) {
            __instance = new HMIndexSearcher();
        }
        return __instance;
    }
    public static void flush() {
        __instance=null;
    }

    Map<String, SearchIndex> indexes = new HashMap<String, SearchIndex>();

    private HMIndexSearcher() throws BelroRiaException {
        try {
            indexes.put(HMIndexerConstants.TYPE_INMH, new SearchIndex(HMIndexerConstants.TYPE_INMH, "Review Lessons"));
            indexes.put(HMIndexerConstants.TYPE_VIDEO, new SearchIndex(HMIndexerConstants.TYPE_VIDEO, "Math Videos"));
            indexes.put("solutions", new SearchIndex("solutions", "Belroria Solutions"));
            indexes.put(HMIndexerConstants.TYPE_BOOK, new SearchIndex(HMIndexerConstants.TYPE_BOOK, "Belroria-Covered Textbooks"));
            indexes.put(HMIndexerConstants.TYPE_PAGES, new SearchIndex(HMIndexerConstants.TYPE_PAGES, "Belroria Pages"));
            indexes.put(HMIndexerConstants.TYPE_ACTIVITIES, new SearchIndex(HMIndexerConstants.TYPE_ACTIVITIES, "Belroria Activities"));
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error creating searcher");
        }
    }
    /**
     * An unknown name makes get return null, so this call fails with a NullPointerException.
     */
    public IndexReader getIndexReader(String index) throws Exception {
        return  indexes.get(index).getIndexSearcher().getIndexReader();
    }
    public Map<String, HitInfo> searchForAll(String searchFor) throws BelroRiaException {
        if (searchFor == null || searchFor.length() == 0) {
            throw new BelroRiaException("Search term cannot be null or empty");
        }

        // Brackets and braces become parentheses, so range syntax turns into grouping, and ?,
        // backslash and * are removed. Example: x[1 TO 2]* becomes x(1 TO 2).
        searchFor = searchFor.replace("[", "(").replace("]", ")");
        searchFor = searchFor.replace("{", "(").replace("}", ")");
        searchFor = searchFor.replace("?", "").replace("\\", "").replace("*", "");

        BelroRiaLogger.logMessage("search", "term = [" + searchFor + "]", "");

        Map<String, HitInfo> indexHits = new HashMap<String, HitInfo>();
        Iterator<String> indNames = indexes.keySet().iterator();

        if (searchFor != null && searchFor.startsWith("*")) {
            throw new BelroRiaException("Search term '" + searchFor
                    + "' cannot begin with wildcard");
        }

        // Order follows the HashMap, but results are keyed by index name, so callers look them up
        // by name.
        while (indNames.hasNext()) {
            String indexName = indNames.next();
            Hit[] hits = searchFor(indexName, searchFor);
            // De-duplication runs only when there are at least two hits.
            if (hits.length > 1) {
                hits = deDupHits(hits);
            }
            SearchIndex searchIndex = indexes.get(indexName);
            List<Hit> list = new ArrayList<Hit>();
            for (int i = 0; i < hits.length; i++) {
                list.add(hits[i]);
            }
            HitInfo hitInfo = new HitInfo(searchIndex, list.toArray(new Hit[list
                    .size()]));
            indexHits.put(indexName, hitInfo);
        }

        BelroRiaLogger.logMessage("search", "sets = " + indexHits.size(), "");
        return indexHits;
    }

    /** Remove duplicate hits
     * 
     * @param hits Hit[]
     * @return Hit[] copy with duplicates removed
     */
    private Hit[] deDupHits(Hit[] hits) {
        // Keeps the first hit for each distinct getHtml value. The LinkedHashMap keeps the order
        // of first appearance, so the ranking order survives. Example: html values A, B, A give A,
        // B.
        Map<String,Hit> hitMap = new LinkedHashMap<String,Hit>(hits.length);
        for(Hit hit: hits) {
            if (!hitMap.containsKey(hit.getHtml())) {
                hitMap.put(hit.getHtml(),hit);
            }
        }
        
        Hit[] uniqueHits = new Hit[hitMap.size()];
        int i=0;
        for(Hit hit: hitMap.values()) {
            uniqueHits[i++] = hit;
        }
        return uniqueHits;
    }

    /**
     * The loop below stops once i exceeds MAX_HITS, so up to twenty hits are returned per index.
     */
    public final static int MAX_HITS=19;
    
    public Hit[] searchFor(String index, String searchFor)
            throws BelroRiaException {
        try {
            // The null check covers a known index whose searcher is null; an unknown name already
            // fails at get and is wrapped below.
            IndexSearcher is = indexes.get(index).getIndexSearcher();
            if (is == null) {
                throw new BelroRiaException("index '" + index + "' not found");
            }
            String fields[] = {HMIndexerConstants.FIELD_CONTENT,HMIndexerConstants.FIELD_GROUP_TITLE};
            // Uses the same English Snowball analyzer as the shown writers, so stemmed query terms
            // match stemmed index terms.
            Query query = CustomQueryParser.parse(searchFor,fields, new SnowballAnalyzer("English"));

            Hits hits = is.search(query);

            List<Hit> list = new ArrayList<Hit>();
            for (int i = 0; i < hits.length() && i <= MAX_HITS; i++) {
                list.add(HitFactory.getHit(hits.doc(i)));
            }
            return list.toArray(new Hit[list.size()]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error searching for term");
        }
    }

    public Hit[] searchFor(String index, String searchFor, QueryParser queryParser)
            throws Exception {

        IndexSearcher is = indexes.get(index).getIndexSearcher();
        if (is == null) {
            throw new BelroRiaException("index '" + index + "' not found");
        }
        String fields[] = {HMIndexerConstants.FIELD_CONTENT}; 
        queryParser.parse(searchFor);
        return null;
    }
}
