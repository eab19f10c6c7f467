/*
 * Reads video rows with one SQL join and turns each row into a sitemap Url holding a Video.
 * getSitemapUrls opens a pooled connection, runs the query and hands the open ResultSet to
 * fillList, which builds the list row by row. The statement, result set and connection are
 * released afterwards whether or not a step failed. Titles and locations are cleaned in Java after
 * the query has lowercased and joined them.
 */
package belroria.sitemap;

import belroria.sitemap.xdto.Url;
import belroria.sitemap.xdto.Video;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the video sitemap entries from the database.
 */
public class VideoSitemapDao {

	private static final Logger logger = LoggerFactory.getLogger(VideoSitemapDao.class);
	/**
	 * The same thumbnail path is set on every Video.
	 */
	private String videoThumbnail = "/images/videos/barcellos-thumb.gif";
	
	/**
	 * Inner joins keep only videos with three table-of-contents ancestors; the path joins the top
	 * two ancestor titles and the video title with '/', leaving out the direct parent (twt3).
	 */
	private static final String VIDEO_SITEMAP_QUERY =
		"select distinct " +
		"replace(replace(" +
		"concat_ws('/', lower(twt1.title), lower(twt2.title), lower(twv.title)), " +
		"' ', '='), " +
		"'-', '=') " +
		"as location, " +
		"twv.title, " +
		"twv.video_number " +
		"from TW_VIDEOS twv, TW_TOC twt3, TW_TOC twt2, TW_TOC twt1 " +
		"where twv.parent_id  = twt3.id " +
		"  and twt3.parent_id = twt2.id " +
		"  and twt2.parent_id = twt1.id";
	
	
	/**
	 * Return a list of urls for the video sitemap.
	 */
	public List<Url> getSitemapUrls()
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null when any step throws, so callers receive null rather than an empty list.
		List<Url> l = null;
		try
		{
			conn = HMConnectionPool.getConnection();
			stmt = conn.prepareStatement(VIDEO_SITEMAP_QUERY);
			rs = stmt.executeQuery();
			l = fillList(rs);
		}
		catch(Exception e)
		{
			logger.error("*** Exception *** ", e);
		}
		finally
		{
			SqlUtilities.releaseResources(rs, stmt, conn);
		}
		return l;
	}
	
	private List<Url> fillList(ResultSet rs) throws Exception
	{
		// spaces and '-' in the location are turned into '=' by the replace functions in the query.
		List<Url> l = new ArrayList<Url>(2000);
		while(rs.next())
		{
			Video v = new Video();
			// Column indexes follow the select order: 1 is location, 2 is title, 3 is
			// video_number.
			v.setNumber(rs.getInt(3));
			
			String title = rs.getString(2).replaceAll("<[bi]>","").replaceAll("</[bi]>","");
			title = title.replaceAll("& ", "&amp; ");
			title = title.replaceAll("&ouml;", "&#246;");
			title = title.replaceAll("&ocirc;","&#244;");
			v.setTitle(title);
			v.setThumbnail(videoThumbnail);

			Url u = new Url();
			String location = rs.getString(1).replaceAll("<[bi]>", "").replaceAll("</[bi]>", "");
			location = location.replaceAll("&ouml;","o");
			location = location.replaceAll("&ocirc;","o");
			location = location.replaceAll("[^a-z0-9/=]","");
			// The alternation tries '==' first, so 'knee pain - part 1' arrives here as
			// 'knee=pain===part=1' and becomes 'knee-pain--part-1'.
			location = location.replaceAll("==|=", "-");
			u.setLoc(location);
			u.setVideo(v);
			
			l.add(u);
		}
		return l;
	}
	
	public static void main(String[] args)
	{
		VideoSitemapDao vd = new VideoSitemapDao();
		try
		{
			List<Url> l = vd.getSitemapUrls();
			System.out.println("Retrieved " + l.size() + "Urls");
			for (Url url : l)
			{
				System.out.println("Url.loc, video-num: " + url.getLoc() + ", " + url.getVideo().getNumber());
			}
		}
		catch(Exception e)
		{
			System.err.println("Exception: " + e.getMessage());
		}
	}
}
