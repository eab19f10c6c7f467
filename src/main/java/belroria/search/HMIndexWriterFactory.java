/*
 * Maps each index type to a writer class and creates a new instance by reflection for each
 * request. An unknown type or a failed instantiation returns null. A failed instantiation is
 * logged only at info level, so callers get null rather than an exception.
 */
package belroria.search;

import java.util.HashMap;

import org.slf4j.LoggerFactory;

/** Get an HMIndexWriter based on type of search.
 * 
 *
 */
public class HMIndexWriterFactory {
    
    private static final HashMap<String, Class> INDEX_WRITER_MAP;

    
    static {
        INDEX_WRITER_MAP = new HashMap<String, Class>(10);
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_VIDEO, HMVideoIndexWriterImpl.class);
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_INMH, HMInmhIndexWriterImpl.class);
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_SOLUTION, HMSolutionIndexWriterImpl.class);
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_BOOK, HMBookIndexWriterImpl.class);
        
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_PAGES, HMPagesIndexWriterImpl.class);
        INDEX_WRITER_MAP.put(HMIndexerConstants.TYPE_ACTIVITIES, HMActivitiesIndexWriterImpl.class);
        
    }
    
    public static HMIndexWriter getHMIndexWriter(String type) {
        Class c = INDEX_WRITER_MAP.get(type);
        HMIndexWriter iw = null;
        
        if(c!=null)
        {
            try {
                // newInstance requires an accessible no-argument constructor on each mapped class.
                iw = (HMIndexWriter) c.newInstance();
            } catch (Exception e) {
                LoggerFactory.getLogger(HMIndexWriterFactory.class).info(
                        "Error creating index writer", e);
            }
        }
        return iw;
    }

    
}
