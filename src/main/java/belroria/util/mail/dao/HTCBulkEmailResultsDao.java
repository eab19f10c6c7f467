/*
 * Writes one row per bulk e-mail attempt into htc_send_email_results, with the database clock's
 * now() as the creation time.
 */
package belroria.util.mail.dao;

import belroria.util.HMConnectionPool;
import belroria.util.mail.BulkEmailSender;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTCBulkEmailResultsDao implements EmailResultsDao {

	private static final String INSERT_SQL = 
		"insert into htc_send_email_results (template_id, teacher_email, sent_ok, err_msg, date_created) values(?, ?, ?, ?, now())";
	/**
	 * Log entries appear under the BulkEmailSender logger name, not this class.
	 */
	private Logger logger = LoggerFactory.getLogger(BulkEmailSender.class);

	public HTCBulkEmailResultsDao() {
	}

	@Override
	public void create(String id, String recipient, int result, String errMessage) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(INSERT_SQL);
			ps.setString(1, id);
			ps.setString(2, recipient);
			// BulkEmailSender passes 1 for a sent message and 0 for a failure.
			ps.setInt(3, result);		
			ps.setString(4, errMessage);
			ps.executeUpdate();
		} catch (SQLException se) {
			logger.error("SQLException", se);
			System.out.println(se.getLocalizedMessage());
			// The SQLException is wrapped and rethrown; BulkEmailSender logs it and goes on to the
			// next recipient.
			throw new Exception(se);
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}

	}

}
