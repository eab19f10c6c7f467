package belroria.collab.curse;

import junit.framework.TestCase;

/**
 * Results depend on the entries in curse_words.txt, because matching is exact per token after
 * normalising.
 */
public class CurseWordFilter_Test extends TestCase {

	public CurseWordFilter_Test(String name) {
		super(name);
	}

	// should return false, profanity found
	public void testSimpleWords0a() throws Exception {
		// Runs of spaces give empty tokens in the first pass; the second pass joins all letters
		// into one token.
		assertFalse(ProfanityManager.getInstance().verifyText("f     u      c      k      y      o      u"));
	}
	
	// should return false, profanity found
	public void testSimpleWords0() throws Exception {
		// Spaced-out letters pass the token check and are caught only after all whitespace is
		// removed.
		assertFalse(ProfanityManager.getInstance().verifyText("f u c k y o u"));
	}

	// should return false, profanity found
	public void testSimpleWords1() throws Exception {
		assertFalse(ProfanityManager.getInstance().verifyText("you are a bitch"));
		// The apostrophe is stripped as punctuation, so the tokens checked are "dont", "be" and
		// the last word.
		assertFalse(ProfanityManager.getInstance().verifyText("don't be bitchy"));		
	}
	
	// should return false, profanity found
	public void testSimpleWords2() throws Exception {
		assertFalse(ProfanityManager.getInstance().verifyText("fuck you"));
	}
	// should return false, profanity found
	public void testSimpleWords3() throws Exception {
		// The first pass checks both words on their own, and the second pass checks the joined
		// word.
		assertFalse(ProfanityManager.getInstance().verifyText("ass hole"));
	}
	
	// should return false, profanity found
	public void testMidWords1() throws Exception {
		assertFalse(ProfanityManager.getInstance().verifyText("fuckyou"));
	}
	
	// should return false, profanity found
	public void testMidWords2() throws Exception {
		assertFalse(ProfanityManager.getInstance().verifyText("nigger"));
	}
	
	// true, no profanity found
	public void testWordsOk1() throws Exception {
		assertTrue(ProfanityManager.getInstance().verifyText("this should be ok"));
	}
	
	// true, no profanity found
	public void testWordsOk2() throws Exception {
		assertTrue(ProfanityManager.getInstance().verifyText("This is a test"));
	}
	
	// true, no profanity found
	public void testWordsOk3() throws Exception {
		assertTrue(ProfanityManager.getInstance().verifyText("hello"));
	}	

}
