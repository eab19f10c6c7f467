package belroria.util.mail.dao;

/**
 * Stores one send outcome per recipient. BulkEmailSender calls it from its background sending
 * thread.
 */
public interface EmailResultsDao {
	/**
	 * Create an email results record
	 *
	 * @param templateId  The id of the email template
	 * @param teacherEmail The email address of the recipient
	 * @param sentOk The result status of sending the email (1 for success, 0 for failure)
	 * @param errMsg Describes the failure if sentOk is 0
	 * @throws Exception If the record cannot be saved
	 */
	public void create(String templateId, String teacherEmail, int sentOk, String errMsg) throws Exception;
}
