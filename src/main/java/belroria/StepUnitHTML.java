package belroria;

/**
 * StepUnitHTML basic HTML indexed by _sIndex.
 */
public class StepUnitHTML {
	/** HTML index */
	String _sIndex;

	/** HTML text */
	String _sHTML;

	/** StepUnitHTML
	 * @param sIndex
	 * @param sHTML
	 */
	public StepUnitHTML(String sIndex, String sHTML) {
		// Pairs an index with its HTML text; neither is checked for null.
		_sIndex = sIndex;
		_sHTML = sHTML;
	}

	/**
	 * getIndex
	 * @return index
	 */
	public String getIndex() {
		return _sIndex;
	}

	/**
	 * getHTML
	 * @return getHTML
	 */
	public String getHTML() {
		return _sHTML;
	}

	/** getEscapedHTML, for placement in JavaScript */
	public String getEscapedHTML() {
		// Escaped for embedding in JavaScript.
		return BelroRiaUtilities.getEscapedText(getHTML());
	}
}
