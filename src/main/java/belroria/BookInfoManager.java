/*
 * Caches BookInfo objects per text code, and lists of them per category, inside a lazily created
 * singleton. Misses are loaded through the solution reader from SolutionManager. Category lists
 * are built by resolving each returned key through getBookInfo, so they share the per-book cache,
 * and search maps index hits back to books the same way. flushCache empties both maps so that the
 * next requests reload from the reader.
 */
package belroria;

import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import belroria.solution.SolutionReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.util.SbUtilities;

/** Provide access to BelroRia Book Information.
 */
public class BookInfoManager {
    private static BookInfoManager __instance;

    /**
     * Keyed by the text code exactly as passed, so keys that differ only in case are cached and
     * loaded separately.
     */
    Map<String,BookInfo> _mapBooks;
    /**
     * Category name to the books found for it, in the order the reader returned their keys.
     */
    Map<String,List<BookInfo>> _mapCatagories;

    public static BookInfoManager getInstance() {
        if (__instance == null)
            __instance = new BookInfoManager();
        return __instance;
    }

    private BookInfoManager() {

        _mapBooks = new HashMap<String,BookInfo>();
        _mapCatagories = new HashMap<String,List<BookInfo>>();
    }

    /** Flush the caches for recreation.
     *
     */
    public void flushCache() {
        _mapBooks.clear();
        _mapCatagories.clear();
    }

    /** Return the BookInfo object based on the solution key.
     * 
     * @param sBookKey The solution key for the book, i.e. "STEWART112"
     * @throws BelroRiaException Error occurred while getting information.
     */
    public synchronized BookInfo getBookInfo(final String sBookKey)
            throws BelroRiaException {
        try {
        	// Using containsKey rather than a null check means any stored value, even null, is
        	// served from the cache without asking the reader again.
        	if(_mapBooks.containsKey(sBookKey)) {
        	    return _mapBooks.get(sBookKey);
        	} else {
                SolutionReader reader = SolutionManager
                        .getInstance().getSolutionReader();
                BookInfo bookInfo = reader.getBookInfo(sBookKey);
                _mapBooks.put(sBookKey, bookInfo);
                return bookInfo;
        	}
        } catch (BelroRiaException he) {
            // Project exceptions pass through unchanged; any other exception is wrapped, with the
            // key and its message added.
            throw he;
        } catch (Exception e) {
            throw new BelroRiaException(e,
                    "Error while getting book information for: " + sBookKey
                            + "  " + e.getMessage());
        }
    }

    /**
     * Return an array of BookInfo objects for the given book catagory.
     * 
     * @param sCatagory
     *            The catagory of books
     * 
     * @return An array of BookInfo objects.
     * @throws BelroRiaException
     *             Could not retrieve the information.
     */
    public synchronized BookInfo[] getBooksInCatagory(final String sCatagory)
            throws BelroRiaException {

        // A missing list means the category is not loaded yet. The list is stored only after every
        // book resolves, so a failure part-way caches nothing and the next call retries the whole
        // category.
        List<BookInfo> list = _mapCatagories.get(sCatagory);
        if (list == null) {
            list = new ArrayList<BookInfo>();
            try {
                SolutionReader reader = SolutionManager
                        .getInstance().getSolutionReader();
               
                String[] asBooks = reader.getBooksInCatagory(sCatagory);
                for (int i = 0; i < asBooks.length; i++) {
                    // Going through getBookInfo shares the book objects with the per-book cache;
                    // both methods lock the same instance, and Java monitors are reentrant, so
                    // this nested call does not block.
                    BookInfo info = getBookInfo(asBooks[i]);
                    list.add(info);
                }
                _mapCatagories.put(sCatagory, list);
            } catch (Exception e) {
                throw new BelroRiaException(
                        e,
                        "Error getting available book information for catagory: "
                                + sCatagory);
            }
        }

        // toArray returns a new array on every call, so callers cannot change the cached list
        // through it.
        return list.toArray(new BookInfo[0]);
    }

    /**
     * Several hits can name the same book; since getBookInfo returns the cached object for a
     * repeated key, contains removes the duplicates and keeps the order of the first hits.
     */
    public BookInfo[] searchForBooks(String search) throws Exception {
        Hit[] hits = HMIndexSearcher.getInstance().searchFor("book", search);
        List<BookInfo> matches = new ArrayList<BookInfo>();
        int t=hits.length;
        for(int i=0;i<t;i++) {
            BookInfo bi = getBookInfo(hits[i].getName());
            if(!matches.contains(bi))
                matches.add(bi);
        }
        return matches.toArray(new BookInfo[matches.size()]);
    }

    /**
     * Stand-alone check: runs one search, then looks up one book and prints its comments.
     */
    public static void main(String as[]) {
        try {
            SbUtilities.isStandAlone(true);
            getInstance().searchForBooks("algebra");
            BookInfo info = getInstance().getBookInfo("LARSON98");
            System.out.println("OK: " + info.getComments());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
