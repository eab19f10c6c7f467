/*
 * Rebuilds every index in a fixed order, asking the factory for each type's writer and calling its
 * writeIndex. main installs a verbose log listener, runs the build, prints the stack trace of any
 * failure, and always exits the JVM.
 */
package belroria.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class HMIndexer {
	/**
	 * List order is build order; an exception from one writer stops the types after it.
	 */
	private static final List<String> INDEX_LIST = new ArrayList<String>(7);
	static {
		INDEX_LIST.add(HMIndexerConstants.TYPE_ACTIVITIES);
		INDEX_LIST.add(HMIndexerConstants.TYPE_PAGES);
		INDEX_LIST.add(HMIndexerConstants.TYPE_INMH);
		INDEX_LIST.add(HMIndexerConstants.TYPE_VIDEO);
		INDEX_LIST.add(HMIndexerConstants.TYPE_BOOK);
		INDEX_LIST.add(HMIndexerConstants.TYPE_SOLUTION);
	}

	Logger _logger = LoggerFactory.getLogger(HMIndexer.class);

	/**
	 * Update Belroria (and book) indexes
	 */
	public void createIndex() throws Exception {

		Iterator<String> iter = INDEX_LIST.iterator();

		while (iter.hasNext()) {
			String indexType = iter.next();
			_logger.info("Writing index for: " + indexType);
			HMIndexWriter hmIw = HMIndexWriterFactory
					.getHMIndexWriter(indexType);
			// A type with no writer makes the factory return null, and this call then throws a
			// NullPointerException, ending the run.
			hmIw.writeIndex();
		}

		_logger.info("textsearch database created successfully", "index");
	}

	public static void main(String[] args) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
			HMIndexer hmi = new HMIndexer();
			hmi.createIndex();
			System.out.println("Index written");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JVM exits with status 0 whether or not the build failed.
		System.exit(0);
	}

}
