package belroria;

/**
 * Looks up the name of a school from the school code kept in
 * HOTMATHSUBSCRIBERS.SCHOOLNAME (see BelroRiaUser).
 * 
 * No table of school codes exists, so the stored value is the name.
 */
public class BelroRiaSchoolManager {

	/**
	 * Returns the code unchanged, null included.
	 */
	public static String getSchoolName(String schoolCode) {
		return schoolCode;
	}
}
