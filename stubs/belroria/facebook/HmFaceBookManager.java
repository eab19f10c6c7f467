// Stand-in for the Facebook (sign-in service) connection: no calls are made to Facebook.
package belroria.facebook;

import belroria.collab.CollabSessionClient;

import com.google.code.facebookapi.schema.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Facebook is not available here: no feed stories are sent, and a user is known only by its uid. */
public class HmFaceBookManager {

    static Logger _logger = LoggerFactory.getLogger(HmFaceBookManager.class);

    private static HmFaceBookManager __instance;

    public static synchronized HmFaceBookManager getInstance() {
        if(__instance == null) {
            __instance = new HmFaceBookManager();
        }
        return __instance;
    }

    public void sendMiniFeedStoryAboutUser(CollabSessionClient client) {
        _logger.debug("Facebook not available: no mini-feed story for " + client);
    }

    public User getUserInfo(long fbUid) {
        User user = new User();
        user.setUid(fbUid);
        return user;
    }
}
