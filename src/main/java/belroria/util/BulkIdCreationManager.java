package belroria.util;

/** assist creation of books from individual lessons into new books.
 * The source books will need to have their ids increased (by 1000? 5000?)
 * IDs, more than likely, will not alter their last 3 digits (the lesson numbers)
 *
 */
public class BulkIdCreationManager {
	
	
	/** check to see if new ids could runned into old ones
	 * 
	 * @param bid increment
	 * @return have conflict
	 */
	static public boolean checkForConflicts(int bid) {
		// Always returns false, whatever increment is passed.
		return false;
	}
}
