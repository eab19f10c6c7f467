/*
 * Bundles the card, billing address, payer, subscriber and amount of one payment in fields set
 * once by the constructor; only the subscriber id has a getter, so other code in the package reads
 * the rest through the package-private fields.
 */
package belroria.payment;

/** A credit card payment to be made for a subscriber */
public class BelroRiaPayment {
    String ccNum;
    String ccType;
    String ccv2;
    int expMonth;
    int expYear;
    String country;
    String zip;
    String state;
    String address1;
    String address2;
    String city;
    String firstName;
    String lastName;
    String subscriberId;
    String ipAddress;
    double amount;

    /**
     * Takes every value by position with no checks; many arguments are Strings in a row, so
     * swapping two of them, such as zip and state, still compiles and is stored as passed.
     */
    public BelroRiaPayment(String ccNum, String ccType, String ccv2,
            int expMonth, int expYear, String country, String zip,
            String state, String address1, String address2, String city,
            String firstName, String lastName, String subscriberId,
            String ipAddress, double amount) {
        this.ccNum = ccNum;
        this.ccType = ccType;
        this.ccv2 = ccv2;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.country = country;
        this.zip = zip;
        this.state = state;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.firstName = firstName;
        this.lastName = lastName;
        this.subscriberId = subscriberId;
        this.ipAddress = ipAddress;
        this.amount = amount;
    }

    public String getSubscriberId() {
        return subscriberId;
    }
}
