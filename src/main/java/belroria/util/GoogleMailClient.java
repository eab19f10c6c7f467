/*
 * Sends one plain-text mail to a single recipient. It builds a fresh SMTP session on every call
 * from mail.smtp.host and mail.smtp.port in BelroRiaProperties, defaulting to localhost and port
 * 25. No authentication or TLS property is set. The result comes back as a string rather than an
 * exception: "mail sent ok" on success, otherwise the MessagingException's message.
 */
package belroria.util;

import belroria.BelroRiaProperties;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/** Sends a mail through the mail-check account's SMTP server (settings
 *  mail.smtp.host and mail.smtp.port), used by MailServerCheck.
 */
public class GoogleMailClient {

	static Logger __logger = Logger.getLogger(GoogleMailClient.class);

	/** Send a plain text mail, returning "mail sent ok" or the error's message */
	public static String sendMail(String recipientTo, String from, String body, String subject, boolean debug) {
		BelroRiaProperties bp = BelroRiaProperties.getInstance();
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", bp.getProperty("mail.smtp.host", "localhost"));
		props.setProperty("mail.smtp.port", bp.getProperty("mail.smtp.port", "25"));
		// getInstance, not getDefaultInstance, so each call gets its own session with these
		// settings and no authenticator.
		Session session = Session.getInstance(props, null);
		// When true, JavaMail prints the SMTP conversation to the session's debug output.
		session.setDebug(debug);
		try {
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// A malformed from or to address throws AddressException, a MessagingException, so it
			// ends in the catch below rather than reaching the caller.
			msg.setRecipients(Message.RecipientType.TO, new InternetAddress[] { new InternetAddress(recipientTo) });
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			msg.setContent(body, "text/plain");
			Transport.send(msg);
			return "mail sent ok";
		} catch (MessagingException mex) {
			__logger.info("Error sending email to: " + recipientTo, mex);
			// The returned message can be null. Callers should check for the exact success text
			// rather than testing for null.
			return mex.getMessage();
		}
	}
}
