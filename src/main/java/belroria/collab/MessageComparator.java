package belroria.collab;

import java.util.Comparator;

/** Orders session messages by their time, oldest first.
 * 
 */
public class MessageComparator implements Comparator<CollabMessageContext> {

    public int compare(CollabMessageContext o1, CollabMessageContext o2) {
        return Long.compare(o1.getMessageTime(), o2.getMessageTime());
    }
}
