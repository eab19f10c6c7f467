/*
 * Too-many-views exception that also keeps the user it concerns.
 */
package belroria;

public class BelroRiaExceptionTooManyViews extends BelroRiaException {

	BelroRiaUser _user;
	
	public BelroRiaExceptionTooManyViews(BelroRiaUser user, String sMsg) {
		super(sMsg);
		_user = user;
	}
	
}
