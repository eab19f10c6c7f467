/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client;

import sb.util.SbException;
import sb.util.SbTestImpl;

/** Test harness: runs an SbTestImpl with the argument text given here. */
public class SbTesterFrameGeneric {

	private final String _arg;

	public SbTesterFrameGeneric(String arg) {
		_arg = arg;
	}

	/** Runs impl.doTest(this, arg). */
	public void doTest(SbTestImpl impl) throws SbException {
		impl.doTest(this, _arg);
	}
}
