/*
 * Parses user search text with wildcard and fuzzy terms rejected. The default operator is AND when
 * the search.default_is_AND property is true or unset, and OR for any other value. The static
 * parse runs one parser per field and combines the results.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class CustomQueryParser extends QueryParser {

    // override "normal" query parsers to force user to only use 
    // CustomQueryParser instances

    public CustomQueryParser(String field, Analyzer analyzer) {
        super(field, analyzer);
        if (BelroRiaProperties.getInstance().getProperty("search.default_is_AND", "true").equals("true")) {
            setDefaultOperator(QueryParser.Operator.AND);
        } else {
            setDefaultOperator(QueryParser.Operator.OR);    
        }
    }
    
    /**
     * Each field's query is added as a SHOULD clause. For example, the fields content and
     * group_title give two clauses, so a document matching the text in either field is a hit.
     */
    public static Query parse(String query, String[] fields, Analyzer analyzer) throws ParseException {
        BooleanQuery bQuery = new BooleanQuery();
        for (int i = 0; i < fields.length; i++) {
            QueryParser parser = new CustomQueryParser(fields[i], analyzer);
            Query q = parser.parse(query);
            bQuery.add(q, BooleanClause.Occur.SHOULD);
        }
        return bQuery;
    }

    /**
     * Any term the parser routes here as a wildcard or fuzzy term fails with ParseException, and
     * the final modifier keeps subclasses from re-enabling it.
     */
    protected final Query getWildcardQuery(String field, String term) throws ParseException {
        throw new ParseException("Wildcard Query not allowed.");
    }

    protected final Query getFuzzyQuery(String field, String term) throws ParseException {
        throw new ParseException("Fuzzy Query not allowed.");
    }
}
