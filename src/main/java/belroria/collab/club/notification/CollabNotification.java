/*
 * Holds one collaboration notification: the client to notify, the changed session's numeric id and
 * its key, and the client and user name that caused it. The constructor derives the session key
 * from the id through CollabSessionKey.lookupSessionKey, so creating one can throw if that lookup
 * fails. The nid and messageType fields are not set by the constructor and are filled in
 * afterwards through setters.
 */
package belroria.collab.club.notification;

import belroria.collab.CollabSessionKey;

public class CollabNotification {

    /**
     * Stays 0 until setNid is called, since no constructor argument sets it.
     */
    int nid;
    String clientId2Notify;
    int sidOfChanged;
    String sidKeyOfChanged;
    String clientIdOfNotifier;
    String userNameOfNotifier;
    String messageType;
    
    /**
     * The key is computed here from sidOfChanged rather than passed in, so it matches the id at
     * construction time.
     */
    public CollabNotification(String clientId2Notify, int sidOfChanged, String clientIdOfNotifier, String userNameOfNotifier) throws Exception {
        
        this.clientId2Notify = clientId2Notify;
        this.sidOfChanged = sidOfChanged;
        this.sidKeyOfChanged=CollabSessionKey.lookupSessionKey(sidOfChanged);
        this.clientIdOfNotifier = clientIdOfNotifier; 
        this.userNameOfNotifier = userNameOfNotifier;       
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getClientId2Notify() {
        return clientId2Notify;
    }

    public void setClientId2Notify(String clientId2Notify) {
        this.clientId2Notify = clientId2Notify;
    }

    public int getSidOfChanged() {
        return sidOfChanged;
    }

    public void setSidOfChanged(int sidOfChanged) {
        this.sidOfChanged = sidOfChanged;
    }

    public String getClientIdOfNotifier() {
        return clientIdOfNotifier;
    }

    public void setClientIdOfNotifier(String clientIdOfNotifier) {
        this.clientIdOfNotifier = clientIdOfNotifier;
    }

    public String getUserNameOfNotifier() {
        return userNameOfNotifier;
    }

    public void setUserNameOfNotifier(String userNameOfNotifier) {
        this.userNameOfNotifier = userNameOfNotifier;
    }

    public String getSidKeyOfChanged() {
        return sidKeyOfChanged;
    }

    /**
     * Replaces the key on its own without touching sidOfChanged, so after this call the two can
     * disagree.
     */
    public void setSidKeyOfChanged(String sidKeyOfChanged) {
        this.sidKeyOfChanged = sidKeyOfChanged;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String type) {
        this.messageType=type;        
    }
    


}
