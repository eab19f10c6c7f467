package belroria.video;

public class KeywordHelper {

	private static final String VRL = " video review lesson"; 

	/**
	 * if a keyword contains Trigonometry or Trigonometric then add modified keyword
	 * for example, Trigonometry -> Trig video review lesson
	 * @param keywordSb
	 * @param kw
	 * @param tgaSep
	 * @return true if a modified keyword was added
     */
	public static boolean modifyTrigKeywords(StringBuilder keywordSb, String kw, String tgaSep) {
		// "Trigonometric" is tried only when "Trigonometry" is absent, so at most one keyword is
		// added. For example, "Trigonometric Functions" becomes "Trig Functions video review
		// lesson".
		if(!modifyKeyword(keywordSb, kw, tgaSep, "Trigonometry", "Trig")) {
			return modifyKeyword(keywordSb, kw, tgaSep, "Trigonometric", "Trig");
		}
		return true;
	}

	private static boolean modifyKeyword(StringBuilder keywordSb, String kw, String tgaSep, String match, String rep){
		int idx = kw.indexOf(match);
		if (idx > -1) {
			String s2 = kw.replaceAll(match, rep);
			keywordSb.append(s2).append(VRL);
			// A null separator means nothing follows the added keyword.
			if(tgaSep != null) {
				keywordSb.append(tgaSep);
			}

			return true;
		}
		return false;
	}
}
