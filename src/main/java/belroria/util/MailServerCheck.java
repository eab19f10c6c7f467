/*
 * Tracks a repeating mail check through one lazily built, synchronized singleton whose fields hold
 * between calls which step comes next. checkGMailToLocalhost alternates between a sending turn,
 * marked RECV, and a turn that only resets the marker to RECV and returns true.
 */
package belroria.util;

public class MailServerCheck {

    private static MailServerCheck mscInstance;

    public synchronized static MailServerCheck getInstance() {
        if (mscInstance == null) {
            mscInstance = new MailServerCheck();
        }

        return mscInstance;
    }

    private static final String SEND = "SEND";
    private static final String RECV = "RECV";

    private String gmailToLocalhostSendRecv = RECV;
    private String gmailToLocalhostSubject = null;
    private String localhostToGmailSendRecv = null;
    private String localhostToGmailSubject = null;

    public boolean checkGMailToLocalhost(StringBuilder sb) {
        boolean rval = true;
        if (RECV.equals(gmailToLocalhostSendRecv)) {
            gmailToLocalhostSubject = String.format("RECV - %d", System.currentTimeMillis());
            String gmailStatus = GoogleMailClient.sendMail("noreply@company.example", "mailcheck.inbox@gmail.com",
                    "mail server receive test", gmailToLocalhostSubject, true);
            // Only a status of "mail sent ok", in any letter case, moves the marker to SEND;
            // otherwise the next call sends again.
            rval = gmailStatus.equalsIgnoreCase("mail sent ok");
            if (rval) {
                gmailToLocalhostSendRecv = SEND;
            }
        } else {
            gmailToLocalhostSendRecv = RECV;
        }

        return rval;
    }

    public boolean checkLocalhostToGMail(StringBuilder sb) {
        boolean rval = true;

        return rval;
    }
}
