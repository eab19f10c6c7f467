/*
 * Keeps a buyer's login, signup and contact details and their chosen purchase plans under a
 * request key, so the purchase can be applied later by calling processRequest. That method sets up
 * the subscriber through Registration, buys the plans, marks registration complete and adds a
 * comment to the subscriber. It logs every exception and does not rethrow it, so the caller is
 * never told whether the purchase was applied.
 */
package belroria.paypal.ipn;

import belroria.servlet.Registration;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;
import belroria.subscriber.PurchasePlan;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayPalIpnRequestWaiter {
    
    BelroRiaSubscriberLoginInfo loginInfo;
    String email,firstName,lastName,cardholder_zip,hear_about,store_code,type_school;
    List<PurchasePlan> plans;
    BelroRiaSubscriberSignupInfo signupInfo;
    String requestKey;
    
    Logger _logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The constructor only stores its arguments, even though it declares Exception.
     */
    public PayPalIpnRequestWaiter(String requestKey, BelroRiaSubscriberLoginInfo loginInfo,
            String email, String firstName, String lastName,
            String cardholder_zip, String hear_about, String storeCode,
            String typeSchool, List<PurchasePlan> plans,
            BelroRiaSubscriberSignupInfo signUpInfo) throws Exception {
        
        this.requestKey = requestKey;
        this.loginInfo = loginInfo;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.cardholder_zip = cardholder_zip;
        this.hear_about = hear_about;
        this.store_code = storeCode;
        this.type_school = typeSchool;
        this.plans = plans;
        this.signupInfo = signUpInfo;
    }
    
    /**
     * The steps run in a fixed order: purchaseServices comes before registrationComplete, and both
     * get the same plan list. The comment with the subscriber's timestamp is added only after both
     * succeed. A failure skips the remaining steps, and this method does not undo the earlier
     * ones.
     */
    public void processRequest() {
        try {
            _logger.info("Processing PayPal IPN Request Key '" + requestKey + "'");
            BelroRiaSubscriber sub = Registration.setupPurchase(loginInfo,email,firstName,lastName,cardholder_zip,hear_about,store_code,type_school,signupInfo);
            sub.purchaseServices(plans);
            sub.registrationComplete(plans);
            sub.addComment("Purchase (PayPal IPN) complete: " + requestKey + ", " + sub.getTimeStamp());
        }
        catch(Exception e) {
            // The failure is logged at info level together with the exception.
            _logger.info("Error applying PayPal IPN request '" + requestKey + "'", e);
        }
    }
}
