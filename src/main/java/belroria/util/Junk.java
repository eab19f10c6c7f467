/*
 * Small program whose main installs a verbose log listener and constructs Junk; the constructor
 * regex-edits a fixed radio-input tag and prints the result.
 */
package belroria.util;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class Junk {
	public Junk() throws Exception {
		
		try {
			String html = "<input type=\"radio\" value=\"true\" name=\"question_1683\" id=\"question_guess_5082\" onclick=\"questionGuessChanged(this)\" disabled=\"\">";
			// No "question_" in the tag is directly followed by a quote, so this prints the tag
			// unchanged.
			String ret = html.replaceAll("name.*question_\"", "name=\"test_question_id\"");
			
			System.out.println(ret);
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public static void main(String args[]) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			new Junk();
		}
		catch(Exception ee) {
			SbLogger.postMessage(ee);
		}
	}
}
