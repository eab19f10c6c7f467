// Stand-in for the Facebook (sign-in service) social extension: it only hands on the user it was given.
package belroria.facebook;

import belroria.collab.social.SocialExtension;
import belroria.collab.social.SocialUser;

import com.google.code.facebookapi.schema.User;

/** A chat client's Facebook user, as a SocialExtension. */
public class SocialExtensionImplFaceBook implements SocialExtension {

    User user;

    public SocialExtensionImplFaceBook(User user) {
        this.user = user;
    }

    public SocialUser getUserInfo() throws Exception {
        return new SocialUser(user.getUid(), user.getFirstName(), user.getLastName(), user.getPicSquare(), user.getName());
    }
}
