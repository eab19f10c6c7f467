package belroria.keyword;

/** A solution matched by a keyword sequence
 */
public class KeyWordHit {

	String keywordSequence;
	String problemIndex;

	public KeyWordHit(String keywordSequence, String problemIndex) {
		this.keywordSequence = keywordSequence;
		this.problemIndex = problemIndex;
	}

	public String toString() {
		// Index first: for index "12" and sequence "x y" this gives "12, x y".
		return problemIndex + ", " + keywordSequence;
	}
}
