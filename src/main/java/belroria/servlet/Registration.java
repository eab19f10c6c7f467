package belroria.servlet;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;

/** Sign-up for a purchase: the account that the purchased plans go to. */
public class Registration {

	/**
	 * Return the subscriber a purchase is made for: the logged in account (loginInfo),
	 * or else a new personal account for the email.  The signup information is kept
	 * with the account.
	 */
	public static BelroRiaSubscriber setupPurchase(BelroRiaSubscriberLoginInfo loginInfo, String email,
			String firstName, String lastName, String zip, String hearAbout, String storeCode,
			String typeSchool, BelroRiaSubscriberSignupInfo signupInfo) throws Exception {

		BelroRiaSubscriber sub;
		// A login without an access code is treated like no login, and a new account is made.
		if (loginInfo != null && loginInfo.getAccessCode() != null) {
			sub = BelroRiaSubscriberManager.findSubscriber(loginInfo.getAccessCode());
		}
		else {
			// The name is first and last joined by one space; a null part becomes the text "null".
			sub = BelroRiaSubscriberManager.newSubscriber("PS", firstName + " " + lastName, email, "", email,
					zip, hearAbout, storeCode, "", typeSchool, "P");
		}
		// The signup info is attached to the account before it is saved.
		if (signupInfo != null) {
			sub.setSignupInfo(signupInfo);
			signupInfo.save();
		}
		return sub;
	}
}
