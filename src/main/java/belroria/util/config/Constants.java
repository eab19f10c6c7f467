/*
 * Holds named email address constants that other code can refer to by name instead of repeating
 * the literal strings.
 */
package belroria.util.config;

public class Constants {

    /**
     * Each value is a compile-time constant, so Java copies it into the classes that use it, and
     * changing one means recompiling those classes too.
     */
    public static final String ADMIN_EMAIL = "admin@tutorsite.example";
    public static final String CASEY_EMAIL = "owner@tutorsite.example";
    public static final String COLLAB_EMAIL = "collaboration@tutorsite.example";
    public static final String FACEBOOK_EMAIL = "facebook_friend@tutorsite.example";
    public static final String HELP_EMAIL = "help@tutorsite.example";
    public static final String REG_EMAIL = "registration@tutorsite.example";
    public static final String RTT_EMAIL = "rtt_request@tutorsite.example";
    public static final String SCHOOLS_EMAIL = "schools@tutorsite.example";
    public static final String SERVER_EMAIL = "server@tutorsite.example";
    public static final String SUPPORT_EMAIL = "support@tutorsite.example";

}
