/*
 * Wraps a fixed SocialUser as a social extension. A static lookup picks an extension for a client:
 * a client found in FB_USERS gets a Facebook-backed extension built from that account's user info.
 * Any other client, or any failure along the way, gets one shared default extension whose user has
 * id 0.
 */
package belroria.collab.social;

import com.google.code.facebookapi.schema.User;

import belroria.BelroRiaProperties;
import belroria.facebook.HmFaceBookManager;
import belroria.facebook.SocialExtensionImplFaceBook;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialExtensionImplDefault implements SocialExtension {
    
    SocialUser user;
    
    static Logger __logger = LoggerFactory.getLogger(SocialExtensionImplDefault.class);
    
    public SocialExtensionImplDefault(SocialUser user) {
        super();
        this.user = user;
    }

    public SocialUser getUser() {
        return user;
    }

    public void setUser(SocialUser user) {
        this.user = user;
    }

    @Override
    public SocialUser getUserInfo()  throws Exception {
        return this.user;
    }    
    
    @Override
    public String toString() {
        return String.format("%s %s",user.getUid(),user.getFirstName());
    }
    
    /**
     * Created once when the class loads and returned to every client without a matching row, so
     * all such callers share this one instance.
     */
    static SocialUser _defaultUser = new SocialUser(new Long(0), "", "", "", "not defined");
    static SocialExtension _defaultSocialExtension = new SocialExtensionImplDefault(_defaultUser);
    
    public static SocialExtension getSocialExtensionForClient(String clientId) {
        try {
            PreparedStatement stmt = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection()
                    .prepareStatement("select fb_uid, client_id from FB_USERS where client_id = ?");
            try {
                stmt.setString(1, clientId);
                ResultSet rs = stmt.executeQuery();
                // Only the first matching row is used, and its uid in column 1 is passed to the
                // Facebook manager to fetch the profile.
                if (rs.next()) {
                    User user = HmFaceBookManager.getInstance().getUserInfo(rs.getLong(1));
                    return new SocialExtensionImplFaceBook(user);
                }
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            __logger.info("Error getting social extension for: " + clientId,e);
        }
        
        return _defaultSocialExtension;
    }
}
