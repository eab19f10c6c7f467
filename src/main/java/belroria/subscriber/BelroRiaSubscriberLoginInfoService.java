/*
 * Holds one subscriber service as read from the login cookie, using boxed nullable fields so a
 * property absent from the JSON stays null instead of defaulting to false or zero; the getters and
 * setters pass values through unchecked.
 */
package belroria.subscriber;

/** One service of a subscriber as kept in the JSON login cookie
 *  (see BelroRiaSubscriberLoginInfo).
 */
public class BelroRiaSubscriberLoginInfoService {
    
    Boolean active;
    Long expiresDate;
    Boolean fromLinkedAcct;
    Integer minutesRemaining;
    String name;
    String status;
    
    public BelroRiaSubscriberLoginInfoService() {
    }
    
    public Boolean getActive() {
        return active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }
    public Long getExpiresDate() {
        return expiresDate;
    }
    public void setExpiresDate(Long expiresDate) {
        this.expiresDate = expiresDate;
    }
    public Boolean getFromLinkedAcct() {
        return fromLinkedAcct;
    }
    public void setFromLinkedAcct(Boolean fromLinkedAcct) {
        this.fromLinkedAcct = fromLinkedAcct;
    }
    public Integer getMinutesRemaining() {
        return minutesRemaining;
    }
    public void setMinutesRemaining(Integer minutesRemaining) {
        this.minutesRemaining = minutesRemaining;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Two services are equal only when they are of the same class and all six fields match, with
     * null matching null.
     */
    @Override
    public boolean equals(final java.lang.Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // base instance, which keeps equals symmetric.
        if ( getClass() != obj.getClass() )
            return false;
        final BelroRiaSubscriberLoginInfoService other = (BelroRiaSubscriberLoginInfoService) obj;
        return java.util.Objects.equals(active, other.active)
            && java.util.Objects.equals(expiresDate, other.expiresDate)
            && java.util.Objects.equals(fromLinkedAcct, other.fromLinkedAcct)
            && java.util.Objects.equals(minutesRemaining, other.minutesRemaining)
            && java.util.Objects.equals(name, other.name)
            && java.util.Objects.equals(status, other.status);
    }
    
    @Override
    public int hashCode() {
        // Hashes only the name, which stays consistent with equals because equal services always
        // have equal names; services that share a name but differ elsewhere simply share a hash.
        return name == null ? 0 : name.hashCode();
    }
}
