package belroria.collab;

import java.util.Comparator;

/** Orders session messages by their time, oldest first (CollabMessageContext's own order).
 * 
 */
public class MessageComparator implements Comparator<CollabMessageContext> {

    public int compare(CollabMessageContext o1, CollabMessageContext o2) {
        // Keeps CollabMessageContext's natural order, so sorting with this or without it agrees.
        return o1.compareTo(o2);
    }
}
