/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sb.util.SbException;
import sb.util.SbOptions;

/**
 * Sends mail over SMTP with javax.mail. Settings (sb settings file, see SbOptions):
 * mail.smtp.host (default localhost), mail.smtp.port (default 25), mail.from (default sender).
 * An address argument may hold several addresses separated by commas.
 */
public class SbMailManager {

	private static SbMailManager __instance;

	public static synchronized SbMailManager getInstance() {
		if (__instance == null)
			__instance = new SbMailManager();
		return __instance;
	}

	private SbMailManager() {
	}

	/** The configured default sender (setting mail.from), or null. */
	public String getFrom() {
		return SbOptions.getInstance().getProperty("mail.from", null);
	}

	public void sendMessage(String subject, String body, String to, String from) throws SbException {
		sendMessage(subject, body, new String[] { to }, from, "text/plain", null);
	}

	public void sendMessage(String subject, String body, String[] to, String from) throws SbException {
		sendMessage(subject, body, to, from, "text/plain", null);
	}

	public void sendMessage(String subject, String body, String to, String from, String mimeType)
			throws SbException {
		sendMessage(subject, body, new String[] { to }, from, mimeType, null);
	}

	public void sendMessage(String subject, String body, String[] to, String from, String mimeType)
			throws SbException {
		sendMessage(subject, body, to, from, mimeType, null);
	}

	public void sendMessage(String subject, String body, String to, String from, String mimeType, String cc)
			throws SbException {
		sendMessage(subject, body, new String[] { to }, from, mimeType, cc);
	}

	private void sendMessage(String subject, String body, String[] to, String from, String mimeType, String cc)
			throws SbException {
		SbOptions opts = SbOptions.getInstance();
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", opts.getProperty("mail.smtp.host", "localhost"));
		props.setProperty("mail.smtp.port", opts.getProperty("mail.smtp.port", "25"));
		if (from == null || from.length() == 0)
			from = getFrom();
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			if (from != null && from.length() > 0)
				msg.setFrom(new InternetAddress(from));
			int count = 0;
			if (to != null) {
				for (int i = 0; i < to.length; i++) {
					if (to[i] == null || to[i].trim().length() == 0)
						continue;
					InternetAddress[] a = InternetAddress.parse(to[i], false);
					msg.addRecipients(Message.RecipientType.TO, a);
					count += a.length;
				}
			}
			if (count == 0)
				throw new SbException("No recipient for mail '" + subject + "'");
			if (cc != null && cc.trim().length() > 0)
				msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			msg.setSubject(subject == null ? "" : subject, "UTF-8");
			msg.setSentDate(new Date());
			String type = (mimeType == null || mimeType.length() == 0) ? "text/plain" : mimeType;
			if (type.indexOf("charset") < 0)
				type += "; charset=UTF-8";
			msg.setContent(body == null ? "" : body, type);
			Transport.send(msg);
		} catch (AddressException e) {
			throw new SbException(e, "Bad mail address in '" + subject + "'");
		} catch (MessagingException e) {
			throw new SbException(e, "Error sending mail '" + subject + "'");
		}
	}
}
