package belroria.generic;

import belroria.BelroRiaException;

/** Helper class to retrieve book data
 * 
 */
public class GTBookManager {
    static private GTBookManager __instance;
    Book _lastBook;
    static private GTBookManager getInstance() {
        if (__instance == null)
            __instance = new GTBookManager();
        return __instance;
    }
    
	/**
	 * Dropping the instance also drops the cached book, so the next getBook call reloads it from
	 * the database.
	 */
	static public void flush() {
		__instance = null;
	}


    /** Get book - we cache the last retrieved book, generally 
     * books do not change.
     * 
     * @param textcode
     * @throws BelroRiaException
     */
    static public Book getBook(String textcode) throws BelroRiaException {
        return GTBookManager.getInstance().getBookObject(textcode);
    }
    
    /** Synchronized to avoid simultaneous GT requests
     * 
     * @param textcode
     * @throws BelroRiaException
     */
    private synchronized Book getBookObject(String textcode) throws BelroRiaException {
        // Synchronized on the single instance, so concurrent requests wait in turn. A waiting
        // request for the same textcode reuses the book just loaded.
        Book book = null;

        // Only the most recent book is cached, and matching ignores case. Alternating between two
        // textcodes reloads the book on every call.
        if (_lastBook != null && _lastBook.getTextCode().equalsIgnoreCase(textcode))
            book = _lastBook;
        
        if (book == null) {
            book = new Book(textcode);
            _lastBook = book;
        }
        return book;
    }

        
    private GTBookManager() {    
    }    
    
	/*
	 * manual test
	 */
	public static void main(String[] args) {
		try {
			getBook("gcpractice1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
