package belroria;

/**
 * This exception is thrown when login or anything else for a user is denied
 */
public class BelroRiaExceptionUserDenied extends BelroRiaException {

	private BelroRiaUser _user;
	
	public BelroRiaExceptionUserDenied(BelroRiaUser user, String sReason) {
		super(sReason);
		_user = user;
	}
	
	/**
	 * Lets handlers see which user was refused.
	 */
	public BelroRiaUser getUser() {
		return _user;
	}
}
