package belroria.testset;

public class TestSetPlacement extends TestSet {

	
	/**
	 * Create Placement test from problemindex only
	 * @throws Exception
	 */
	public TestSetPlacement ()  throws Exception {
		// Uses the single-problem constructor, so construction yields one question or throws.
		super("");
		
	}
}
