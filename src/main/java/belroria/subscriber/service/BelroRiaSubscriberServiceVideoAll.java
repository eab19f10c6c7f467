/*
 * Video service that, on install, deletes the subscriber's video_school row from
 * SUBSCRIBERS_SERVICES, so the subscriber is not left holding both video services; the plan
 * argument is ignored.
 */
package belroria.subscriber.service;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class BelroRiaSubscriberServiceVideoAll extends
		BelroRiaSubscriberService {

	@Override
	public void installService(BelroRiaSubscriber sub, PurchasePlan plan) {

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			String sql = "delete from SUBSCRIBERS_SERVICES "
					+ "where subscriber_id = ? and service_name = ?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, sub.getId());
			ps.setString(2, "video_school");

			ps.executeUpdate();

		} catch (Exception e) {
			// Database errors are only logged at info level, so installation never fails on them.
			__logger.info("Error normalizing video service", e);
		} finally {
			// Releases the statement and connection whether or not the delete ran.
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
}
