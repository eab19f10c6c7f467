/*
 * Declares the single call that supplies a user's social profile; it may throw any exception.
 */
package belroria.collab.social;

public interface SocialExtension {
    SocialUser getUserInfo() throws Exception;
}
