/*
 * Holds one subscriber's record of a single service (its definition, status, creation and expiry
 * dates, referrer, linked-account flag and usage count) and builds a readable status line from
 * them. getStatusMessage checks isExpired first. For a record reached through a linked account, it
 * then asks BelroRiaSubscriberManager for the linked subscriber's school type; otherwise it
 * reports the expiry date or plain enablement. installService, getUserName and getPassword are
 * empty defaults that subclasses may override. The linked-account lookup needs setSubscriber to
 * have been called first.
 */
package belroria.subscriber.service;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelroRiaSubscriberService {
    /**
     * Definition of the service this record belongs to; BelroRiaSubscriberServiceFactory fills it
     * from HmServiceManager.
     */
    HmService service;
    String status;
    Date dateExpire;
    Date dateCreated;
    String referrer;
    Boolean fromLinkedAcct;
    Integer usage;

    BelroRiaSubscriber subscriber;

    static Logger __logger = LoggerFactory.getLogger(BelroRiaSubscriberService.class);

    /**
     * One formatter per instance, giving a month abbreviation, a two-digit day and a four-digit
     * year for the expiry text.
     */
    DateFormat _simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");

    public HmService getService() {
        return service;
    }

    public void setService(HmService service) {
        this.service = service;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(Date dateExpire) {
        this.dateExpire = dateExpire;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Boolean getFromLinkedAcct() {
        return fromLinkedAcct;
    }

    public void setFromLinkedAcct(Boolean fromLinkedAcct) {
        this.fromLinkedAcct = fromLinkedAcct;
    }

    @Override
    public String toString() {
        return getService() + ", " + getStatus();
    }

    /**
     * Does nothing here; the video subclasses override it to delete the conflicting video row when
     * this service is installed.
     */
    public void installService(BelroRiaSubscriber sub, PurchasePlan plan) {
    }

    public String getUserName() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    /**
     * The checks run in this order: expiry wins, then a linked account's school type, then the
     * expiry date, else plain "Enabled". For example, a linked record whose linked subscriber has
     * school type X yields "Enabled through X".
     */
    public String getStatusMessage() {
        if (isExpired())
            return "Expired";

        String linkedFrom = null;
        // The null check keeps the unboxing comparison from throwing when the flag was never set.
        if (getFromLinkedAcct() != null && getFromLinkedAcct() == true) {
            try {
                // Needs a subscriber to be set; if it is null, the resulting exception is caught
                // below.
                BelroRiaSubscriber subLinked = BelroRiaSubscriberManager
                        .findSubscriberSchoolByIdPassword(getSubscriber()
                                .getLinkedAccount());
                if (subLinked != null) {
                    linkedFrom = subLinked.getSchoolType();
                }
            } catch (Exception e) {
                // A failed lookup only prints a stack trace, and the message falls back to the
                // date form or the plain form.
                e.printStackTrace();
            }
        }

        String ret = "";
        if (linkedFrom != null) {
            ret += "Enabled through " + linkedFrom;
        } else if (getDateExpire() != null) {
            ret += "Enabled through " + _simpleDateFormat.format(getDateExpire());
        } else {
            ret += "Enabled";
        }

        return ret;

    }

    /**
     * The field is a boxed Integer, so this unboxing throws NullPointerException until setUsage
     * has been given a value.
     */
    public int getUsage() {
        return usage;
    }

    public BelroRiaSubscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(BelroRiaSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * The record counts as expired only when the expiry time is strictly before now; with no
     * expiry date it never expires.
     */
    public boolean isExpired() {
        if (this.getDateExpire() != null) {
            long t1 = getDateExpire().getTime();
            long t2 = System.currentTimeMillis();
            if (t1 < t2)
                return true;
            else
                return false;
        } else
            return false;
    }

    public void setUsage(Integer usage) {
        this.usage = usage;
    }
}
