/*
 * Holds one include or exclude rule of a search definition; the action and pattern arrive through
 * the setters from the parsed XML.
 */
package belroria.search.index;

import java.util.regex.Pattern;

public class SearchEntry {

	String action;
	String pattern;
	Pattern regPattern;
	
	final static String TYPE_INCLUDE="include";
	final static String TYPE_EXCLUDE="exclude";
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) throws Exception {
		
		if(action.equals(TYPE_INCLUDE) || action.equals(TYPE_EXCLUDE))
			this.action = action;
		else
			throw new Exception("Unknown action '" + action + "'");
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
    
	public Pattern getRegPattern() {		
		// Compiled case-insensitively on the first call and cached, so a later setPattern does not
		// change the returned pattern.
		if(regPattern == null)
			regPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
		return regPattern;
	}
}
