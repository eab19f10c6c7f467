/*
 * Subscriber service that, when its subscriber is set, loads that subscriber's admin and student
 * login counts from HmServiceManager.
 */
package belroria.subscriber.service;

import belroria.BelroRiaLogger;
import belroria.subscriber.BelroRiaSubscriber;

public class BelroRiaSubscriberServiceCatchup extends BelroRiaSubscriberService {

    int adminLogins;
    int studentLogins;
    
    @Override
    public void setSubscriber(BelroRiaSubscriber subscriber) {
        // Stored first, so getSubscriber works even if the lookups below fail.
        super.setSubscriber(subscriber);
        // Failures are logged and swallowed. Counts keep their prior values (0 on a new object);
        // if only the second lookup fails, adminLogins alone is updated.
        try {
            this.adminLogins = HmServiceManager.getInstance().getCmAdminLogins(subscriber.getId());
            this.studentLogins = HmServiceManager.getInstance().getCmStudentLogins(subscriber.getId());
        } catch(Exception e) {
            e.printStackTrace();
            BelroRiaLogger.logMessage(e,"Error setting up BelroRiaSubscriberServiceCatchup");
        }
    }

    public int getAdminLogins() {
        return adminLogins;
    }

    public void setAdminLogins(int adminLogins) {
        this.adminLogins = adminLogins;
    }

    public int getStudentLogins() {
        return studentLogins;
    }

    public void setStudentLogins(int studentLogins) {
        this.studentLogins = studentLogins;
    }

}
