/*
 * Holds one account id and its expiry date for the account-list email. getAccountType labels ids
 * that start with a lowercase "v" as "Video Access Key" and all other ids as "Solution password";
 * the check is case-sensitive.
 */
package belroria.subscriber;

import java.util.Date;

public class PasswordData {
    String id;
    Date dateExpire;
    
    public Date getDateExpire() {
        return dateExpire;
    }

    public void setDateExpire(Date dateExpire) {
        this.dateExpire = dateExpire;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PasswordData(String id,Date dateExpire) {
        this.id = id;
        this.dateExpire = dateExpire;
    }
    
    public String getAccountType(){
       if(id.startsWith("v")) {
           return "Video Access Key";
       }
       return "Solution password";
    }

}
