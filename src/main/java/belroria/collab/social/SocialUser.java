/*
 * Holds a social network user's uid, first and last name, picture and display name, set once in
 * the constructor; only uid and first name are exposed.
 */
package belroria.collab.social;

/** A chat client's user in a social network.
 * 
 */
public class SocialUser {

    Long uid;
    String firstName;
    String lastName;
    String picture;
    String name;

    public SocialUser(Long uid, String firstName, String lastName, String picture, String name) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.picture = picture;
        this.name = name;
    }

    public Long getUid() {
        return uid;
    }

    public String getFirstName() {
        return firstName;
    }
}
