/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

/** A test run by the sb test harness (sb.client.SbTesterFrameGeneric). */
public interface SbTestImpl {

	/** Runs the test; context is the harness (or null), arg the text given to the harness. */
	void doTest(Object context, String arg) throws SbException;
}
