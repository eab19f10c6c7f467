/*
 * Builds the Hit for a Lucene search result by reading its type field and reflectively calling the
 * matching class's constructor that takes a Document.
 */
package belroria.search;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.lucene.document.Document;
import org.slf4j.LoggerFactory;

public class HitFactory {

	/**
	 * Keys are the values of each document's type field; a new hit class needs an entry here and a
	 * public Document constructor.
	 */
	static private final HashMap<String, Class> HIT_MAP;
	static {
		HIT_MAP = new HashMap<String, Class>(10);
		HIT_MAP.put("video", HitImplVideo.class);
		HIT_MAP.put("inmh", HitImplInmh.class);
		HIT_MAP.put("solution", HitImplSolution.class);
		HIT_MAP.put("book", HitImplBook.class);
		HIT_MAP.put("pages", HitImplPages.class);
		HIT_MAP.put("activities", HitImplActivity.class);
		
	}

	public static Hit getHit(Document doc) throws Exception {
		String type = doc.get("type");
		Class c = HIT_MAP.get(type);
		Hit hit = null;
		if (c == null) {
			// An absent or unmapped type is raised as an exception, while a failure during
			// construction is only logged and yields null.
			throw new ClassNotFoundException("Of type: " + type);
		}

		try {
			Class[] intArgsClass = new Class[] { Document.class };
			Constructor intArgsConstructor = c.getConstructor(intArgsClass);
			Object[] intArgs = new Object[] { doc };
			hit = (Hit) createObject(intArgsConstructor, intArgs);
		} catch (Exception e) {
			LoggerFactory.getLogger(HitFactory.class).info("Error occurred creating HIT", e);
		}
		return hit;
	}

	static public Object createObject(Constructor constructor, Object[] arguments)
	        throws Exception {

	    return constructor.newInstance(arguments);
	}
}
