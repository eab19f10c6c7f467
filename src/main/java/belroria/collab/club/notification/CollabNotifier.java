/*
 * Wraps a list of notifications so that toJson can serialize the whole wrapper with JSONMapper,
 * producing pretty-printed JSON that carries the list.
 */
package belroria.collab.club.notification;

import com.sdicons.json.mapper.JSONMapper;

import java.util.List;

public class CollabNotifier {
    List<CollabNotification> notifications;
    public CollabNotifier(List<CollabNotification> notifications) {
        this.notifications = notifications;
    }
    
    public String toJson() throws Exception {
        String json = JSONMapper.toJSON(this).render(true).toString();
        return json;
    }

    public List<CollabNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<CollabNotification> notifications) {
        this.notifications = notifications;
    }
}
