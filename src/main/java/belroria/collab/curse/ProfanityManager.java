/*
 * Checks chat text against a word list that is read from curse_words.txt, under the configured
 * home directory, when an instance is built. getInstance hands out one shared instance. A
 * registered flush hook drops it, so the next call rebuilds it and rereads the file. verifyText
 * normalizes the text and runs verifyTextAux twice: first on whitespace-separated tokens, then on
 * the text with all whitespace removed, so spaced-out letters are also tested as one token.
 */
package belroria.collab.curse;

import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbFile;
import sb.util.SbStringList;

public class ProfanityManager {
	
	static private ProfanityManager __instance;
	static public ProfanityManager getInstance() {
		if(__instance == null) {
			__instance = new ProfanityManager();
		}
		return __instance;
	}
	
	/** get logger for this class
	 */
	Logger _logger = LoggerFactory.getLogger(ProfanityManager.class);

	public ProfanityManager() {
		readInWords();
	}
	
	
	/**
	 * words not allowed in chat
	 */
	List<String> _words = new ArrayList<String>();	
	
	/** flush hook 
	 */
	static {

		BelroriaFlusher.getInstance().addFlushable(new Flushable() {
			@Override
			public void flush() {				
				__instance = null;					
			}			
		});
	}
	
	/** read in curse words list
	 *  
	 */
	private void readInWords() {
		
		try {
			// A failure before any word is added is only logged and leaves a new instance with an
			// empty list, so verifyText then returns true for every text.
			String path = BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/java/belroria/collab/curse/curse_words.txt";
			SbStringList sbl = new SbFile(new File(path)).getFileContents();
			_words.clear(); 
			while(sbl.isMore()) {
				_words.add(sbl.getNext());
			}
		}
		catch(Exception e) {
			_logger.info("Could not read in curse words file", e);
		}
	}
	
	/**
	 * Returns false as soon as either pass finds a listed word, and the second pass runs only when
	 * the first found none. For example, "b a d" is tested as the tokens "b", "a", "d" and then as
	 * the single token "bad".
	 */
	public boolean verifyText(String text) {
		
		boolean ok = false;
					
		text = URLDecoder.decode(text);
		
		// lowercase and trim
		text = text.trim().toLowerCase();
		
		// remove punctuation
		text = text.replaceAll("\\p{Punct}","");
		
		if(verifyTextAux(text)) {
			
			// remove ALL white space
			text = text.replaceAll("\\s", "");
						
			ok = verifyTextAux(text);
		}
			
		return ok;
	}
	
	public boolean verifyTextAux(String text) {
		
		boolean ok;
	
		// Matching is exact per token, so a listed word inside a longer token ("bad" in "badly")
		// does not match. Empty text splits into one empty token.
		String tokens[] = text.split("\\s");
		
		for(String cw: _words) {					
			for(int t=0;t<tokens.length;t++) {
				String checkWord = tokens[t];
				if(cw.equals(checkWord)) {
					_logger.info("profanity matched: [" + cw + "]");
					return false;
				}
			}
		}
		
		ok = true;
		
		return ok;
	}	
}
