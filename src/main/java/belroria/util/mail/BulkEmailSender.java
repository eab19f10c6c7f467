package belroria.util.mail;

import belroria.BelroRiaException;
import belroria.util.mail.dao.EmailResultsDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkEmailSender {
	
	private static Properties props = new Properties();
	
	private int okCount;						// number of successfully submitted emails 
	private int errCount;						// number of emails with errors during submit
	private int totalCount;						// total number of emails to send
	private boolean done;						// send operation is complete
	private boolean stop;						// used by another thread to stop send operation
	private List<String> failedEmailList;		
	
	private List<String> msgRecipientsTo;
	private String msgTemplate;
	private String msgSubject;
	private String msgFrom;
	private boolean msgDebug;
	private String templateId;
	private EmailResultsDao dao;
	
	private static final String EXCEPTION_FORMAT = "Exception saving email result: recipient: %s, template ID: %s, OK: %d";
	private Logger logger = LoggerFactory.getLogger(BulkEmailSender.class);

	static {
		// One shared Properties object serves every session, and mail goes through the local SMTP
		// host.
		props.put("mail.smtp.host", "localhost");
	}
	
	/**
	 * Replaces the process-wide default CommandMap, so every new instance registers these mappings
	 * again.
	 */
	public BulkEmailSender() {
		failedEmailList = new ArrayList<String>();
		// need to add mime type mappings
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

		CommandMap.setDefaultCommandMap(mc);
		
	}
	
	
	/** send single email 
	 * 
	 * @return null on success, otherwise the error message
	 */
	public String sendMail(String recipientTo, String from, String body, String subject, boolean debug) {
		Session session = Session.getInstance(props, null);
		session.setDebug(debug);
	
		try {	
			Message msg = new MimeMessage(session);
	
			msg.setFrom(new InternetAddress(from));
	
			InternetAddress[] address = { new InternetAddress(recipientTo) };
			
			msg.setRecipients(Message.RecipientType.TO, address);
	
			msg.setSubject(subject);
			msg.setSentDate(new Date());
	
			// The body is sent as text/plain, so HTML in a template arrives as literal markup.
			msg.setContent(body, "text/plain");
			
			Transport.send(msg);
	
			return null;
		}
		catch (MessagingException mex) {
			// A failure is logged and returned rather than thrown, so bulk loops carry on past a
			// bad address.
			logger.info(String.format("Error sending email to: %s", recipientTo), mex);
			return mex.getMessage();
		}

	}
	
	/** send email to a list of recipients
	 * this is synchronous mode
	 * @param recipientsTo - list of "To" recipients
	 */
	public void sendBulkEmail(List<String> recipientsTo, String from, String body, String subject, boolean debug) {
		// Counters are not reset here, so they add to any earlier run. Failed recipients add to
		// failedEmailList.
		for (String recipientTo : recipientsTo) {
			if (sendMail(recipientTo, from, body, subject, debug) == null)
				okCount++;
			else {
				errCount++;
				failedEmailList.add(recipientTo);
			}
		}
	}
	
	/** send email to a list of recipients
	 * this is asynchronous mode sending an email in a separate thread
	 * caller will query this class to get total number of emails to send out,
	 * number of successfuly processed emails, number of failed emails for performance feedback. 
	 * 
	 * @param recipientsTo - list of "To" recipients
	 * @param from
	 * @param template - the message body
	 */
	public void sendBulkEmailTemplate(final List<String> recipientsTo, final String from, final String template, final String subject, final boolean debug) throws Exception {
		// Counters are reset before the thread starts so pollers see this run's totals.
		// failedEmailList still holds entries from earlier runs.
		okCount = 0; // reset counters 
		errCount = 0;
		totalCount = recipientsTo.size();
		
		try {
			// Returns once the thread is started. Callers poll isDone and the counts.
			// setStop(true) ends the loop before the next recipient, and done still becomes true.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					done = false;
					for (String recipientTo : recipientsTo) {
						if (stop)
							break;
						String errMsg = sendMail(recipientTo, from, template, subject, debug);
						// 1 means sent and 0 means failed, matching the EmailResultsDao contract.
						int result = (errMsg != null ? 0 : 1);
						try {			
							// If no dao was set, or saving fails, the exception is logged and
							// sending continues.
							dao.create(templateId, recipientTo, result, errMsg);
						} catch (Exception e) {
							logger.error(String.format(EXCEPTION_FORMAT, recipientTo, templateId, result), e);
						}
						
						if (result > 0)
							okCount++;
						else {
							errCount++;
							failedEmailList.add(recipientTo);
						}
					}
					done = true;
				}
			});
			thread.start();
		}
		catch (Exception e) {
			// Only errors in creating or starting the thread reach the caller. Errors inside run
			// never do.
			throw new BelroRiaException(e,"Error sending bulk email template");
		}
	}
	
	/**
	 * Uses the values stored by prepareSendBulkEmailTemplate, which must be called first.
	 * templateId is set only there.
	 */
	public void sendBulkEmailTemplate() throws Exception {
		sendBulkEmailTemplate(msgRecipientsTo, msgFrom, msgTemplate, msgSubject, msgDebug);
	}
	
	public void prepareSendBulkEmailTemplate(final List<String> recipientsTo, final String from, final String templateId, final String template, final String subject, final boolean debug) throws Exception {
		msgRecipientsTo = recipientsTo;
		msgFrom = from;
		msgTemplate = template;
		msgSubject = subject;
		msgDebug = debug;
		this.templateId = templateId;
	}

	public int getOkCount() {
		return okCount;
	}

	public int getErrCount() {
		return errCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public boolean isDone() {
		return done;
	}

	public void setStop(boolean val) {
		stop = val;
	}

	public void setEmailResultsDao(EmailResultsDao dao) {
		this.dao = dao;
	}
	
	public List<String> getFailedEmailList() {
		return failedEmailList;
	}
}
