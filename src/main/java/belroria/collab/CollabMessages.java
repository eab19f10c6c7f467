/*
 * Holds a list of CollabMessage objects with a lastUpdate timestamp. The count and sid helpers
 * accept a null list.
 */
package belroria.collab;

import java.util.List;

public class CollabMessages {

    long lastUpdate;

    private List<CollabMessage>messages;

    public int getCount() {
        return (messages != null?messages.size():0);
    }

    /**
     * Stamps the current time and leaves messages null.
     */
    public CollabMessages() {
        lastUpdate = System.currentTimeMillis();
    }

    public CollabMessages(long lastUpdate, List<CollabMessage> messages) {
        super();
        this.lastUpdate = lastUpdate;
        this.messages = messages;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public List<CollabMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<CollabMessage> messages) {
        this.messages = messages;
    }

    /**
     * Joins the sids with commas, so sids 3 and 7 give "3,7"; an empty list gives "" and a null
     * list gives null.
     */
    public String getSidsAsString() {
        if(messages == null) {
            return null;
        }
        String sids = "";
        for(CollabMessage msg: messages) {
            if(sids.length() > 0) {
                sids += ",";
            }
            sids += msg.getSid();
        }
        return sids;
    }
}
