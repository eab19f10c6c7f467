/*
 * Looks up a video number by walking from a video row up three levels of the TW_TOC tree and
 * matching titles at the video, its grandparent and its great-grandparent. Any failure is logged
 * and turned into a result of 0, the same as no match.
 */
package belroria.video;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoNumberLookupDao {

	private static final Logger logger = LoggerFactory.getLogger(VideoNumberLookupDao.class);
	
	/**
	 * The video's direct parent (twt3) only links the join; its title is not checked. The SQL
	 * lowercases the stored titles but not the parameters, so callers must pass lowercase titles.
	 */
	private static final String VIDEO_NUMBER_QUERY = "select video_number from TW_VIDEOS twv, " +
		"TW_TOC twt3, TW_TOC twt2, TW_TOC twt1 where lower(twv.title) = ? and twv.parent_id  = " +
		"twt3.id   and twt3.parent_id = twt2.id and lower(twt2.title) = ?   and twt2.parent_id = " +
		"twt1.id and lower(twt1.title) = ?";
	
	/**
	 * get the video number for a given set of titles.
	 * 
	 * @param levelOneTitle
	 * @param levelTwoTitle
	 * @param levelThreeTitle
	 * @return the video number, or 0 if none found
	 */
	public int getVideoNumberForTitles(String levelOneTitle, String levelTwoTitle, String levelThreeTitle) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int videoNumber = 0;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
			ps = conn.prepareStatement(VIDEO_NUMBER_QUERY);
			// Hyphens become spaces, so college-algebra is searched as college algebra; a null
			// title throws here and the method returns 0.
			ps.setString(1, levelThreeTitle.replaceAll("-", " "));
			ps.setString(2, levelTwoTitle.replaceAll("-", " "));
			ps.setString(3, levelOneTitle.replaceAll("-", " "));
			if (logger.isDebugEnabled()) {
				logger.debug("+++ getVideoNumberForTitles(): ps: " + ps.toString());
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				videoNumber = rs.getInt(1);
			}
		} catch (Exception e) {
			logger.error("*** titles{1,2,3}: " + levelOneTitle + ", " + levelTwoTitle + ", " + levelThreeTitle);
		} finally {
			SqlUtilities.releaseResources(rs, ps, null);
		}
		return videoNumber;
	}
	
	public static void main(String[] args) {
		VideoNumberLookupDao vd = new VideoNumberLookupDao();
		try {
			int vn = vd.getVideoNumberForTitles("college-algebra", "prerequisites", "properties-of-absolute-value");
			System.out.println("video number: " + vn);
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}
	}
}
