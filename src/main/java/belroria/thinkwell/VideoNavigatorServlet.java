/*
 * Serves the video navigator page by choosing a request type, building a VideoGroup for it,
 * storing it as the request attribute "videoGroup" and forwarding to one of two JSPs. On the
 * "/video-help" servlet path the path info is mapped through VideoUrlMap to a video number and the
 * type is forced to "view". On any other path the type comes from the "type" parameter, falling
 * back to "search" or "level_2". The type selects a builder, and the search, view and samples
 * builders read from the database that BelroRiaProperties supplies. Each builder passes a
 * Connection into every VideoGroup.addVideoSet call, and any failure is logged and rethrown as a
 * ServletException.
 */
package belroria.thinkwell;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import belroria.search.HitImplVideo;
import belroria.sitemap.VideoUrlMap;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class VideoNavigatorServlet extends HttpServlet {

    private static final long serialVersionUID = 5546341901282309797L;

    Logger _logger = LoggerFactory.getLogger(VideoNavigatorServlet.class);

    /**
     * GET is handled exactly like POST, so plain links and form posts reach the same dispatch
     * logic.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
        	
        	// Set only on the "/video-help" path; when it stays null, the view branch reads the
        	// "video" parameter instead.
        	String videoNumber = null;
        	String type;
        	String path = request.getServletPath();
        	if(!"/video-help".equals(path)) {
	            type = request.getParameter("type");
	            // The labeled block lets a non-blank search skip the "level_2" default: with no
	            // type and search "fractions" the type becomes "search", but with search "   " it
	            // becomes "level_2". A non-empty type parameter is kept as given, even if a search
	            // parameter is also sent.
	            some_type: {
	            	if(type == null || type.length() == 0) {
	            		String search = request.getParameter("search");
	            		if(search != null && search.trim().length() != 0) {
	            			type = "search";
	            			break some_type;
	            		}
	            		type = "level_2";
	            	}
	            }
            }
            else {
            	type = "view";
            	String pathInfo = request.getPathInfo();
            	// An unmapped path info gives null here, and the view branch then falls back to
            	// the "video" request parameter.
            	videoNumber = VideoUrlMap.getVideoUrlMap().get(pathInfo);
            }

            VideoGroup vGroup = null;

            // The type is assigned on both paths above, so it cannot be null here. Comparisons are
            // case-sensitive, and any other value ends in the unknown-request exception below.
            if (type.equals("level_2")) {
                String subject = request.getParameter("subject");
                if (subject == null) {
                    // Thrown inside the try, so the caller sees it wrapped in a ServletException
                    // rather than as a bare parameter error.
                    throw new InvalidParameterException("'subject' must be specified");
                }
                String section = request.getParameter("section");
                if (section == null) {
                    throw new InvalidParameterException("'section' must be specified");
                }
                String group = request.getParameter("group");
                if (group == null) {
                    throw new InvalidParameterException("'group' must be specified");
                }

                vGroup = new VideoGroup(subject, section, group);
            } else if (type.equals("search")) {
                String search = request.getParameter("search");
                if (search == null) {
                    throw new InvalidParameterException("'search' must be specified");
                }

                // A connection is taken from the data source for this request and shared by every
                // set the search adds.
                vGroup = createVideoGroupFromSearch(
                   BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
                   search);
            } else if (type.equals("view")) {
                /** one video case
                 */
            	if(videoNumber == null) {
            		videoNumber = request.getParameter("video");
            	}
                if (videoNumber == null) {
                    throw new InvalidParameterException("'video' must be specified");
                }
                vGroup = createVideoGroupForVideo(videoNumber);
            } else if (type.equals("samples")) {
                vGroup = createVideoGroupSamples();
            } else {
                throw new InvalidParameterException("'" + type + "' is an unknown request");
            }

            // Both JSPs read the built group from this attribute name.
            request.setAttribute("videoGroup", vGroup);


            // Only the exact value "true" selects the popup page, which also gets "play" set to
            // "0"; a value such as "TRUE" or "1" takes the full page.
            if (request.getParameter("popup") != null
                    && request.getParameter("popup").equals("true")) {
                request.setAttribute("play", "0");

                request.getRequestDispatcher("/videos/video_navigator_popup.jsp").forward(request,
                        response);
            } else {
                request.getRequestDispatcher("/videos/video_navigator.jsp").forward(request,
                        response);
            }
            
        } catch (Exception exe) {
            // Logged at info level before wrapping; the original exception is kept as the
            // ServletException cause.
            LoggerFactory.getLogger(this.getClass()).info("Error processing Video Navigator command", exe);
            throw new ServletException(exe);
        }
    }


    /**
     * Builds the de-duplication key subject.title.setNumber, for example "algebra.Slope.2" for
     * subject "algebra", title "Slope", set 2.
     */
    private String VIDEO_HIT_KEY_FMT = "%s.%s.%d"; 
    
    /**
     * Searches the "video" index category and keeps only HitImplVideo hits, adding one video set
     * per distinct subject, title and set number in hit order. A BelroRiaException from the search
     * is logged and yields a group with no sets instead of an error, while other exceptions are
     * posted to SbLogger and rethrown.
     */
    private VideoGroup createVideoGroupFromSearch(Connection conn, String searchFor) throws Exception {
        try {
            VideoGroup videoGroup = new VideoGroup("Math Video Search Results");
            videoGroup.setGroupTitle("Videos matching search: " + searchFor);
            videoGroup.setParentTitle(videoGroup.getGroupTitle());
            
            String category = "video";
            try {
                Hit[] hits = HMIndexSearcher.getInstance().searchFor(category, searchFor);
                if(hits.length > 0) {
                	
                	Map<String,String> hitMap = new HashMap<String,String>();
                	
                    for (Hit hit : hits) {
                        if(hit instanceof HitImplVideo) {
                        	HitImplVideo hiv = (HitImplVideo) hit;
                            String title = hiv.getTitle();
                            int setNumber = hiv.getSetNumber();
                            int parentId = hiv.getParentId();
                            String subject = hiv.getSubject();
                            
                            String key = String.format(VIDEO_HIT_KEY_FMT,subject,title,setNumber);
                            // The first hit for a key wins; later hits with the same key are
                            // dropped even if their parentId or runtime differ.
                            if(hitMap.containsKey(key) == false) {
                            	hitMap.put(key,key);
                            	String runTime = hiv.getRunTime();
                            	videoGroup.addVideoSet(conn, subject,title,parentId,setNumber,runTime);
                            }
                        }
                    } 
                }	
            } catch(BelroRiaException hme) {
                _logger.info("Error searching for term",hme);
            }
            return videoGroup;
        }
        catch(Exception e) {
            SbLogger.postMessage(e);
            throw e;
        }
    }
    
    /**
     * Static and public, so it can be called without a servlet instance. It loads the video joined
     * to its TOC entry, uses only the first row, and then overwrites the group's subject and title
     * with that row's values.
     */
    public static VideoGroup createVideoGroupForVideo(String videoNumber) throws Exception {
        try {
            VideoGroup videoGroup = new VideoGroup("Search Results");
            videoGroup.setGroupTitle("Video matching search");
            videoGroup.setParentTitle(videoGroup.getGroupTitle());
            
            String sql = "select p.subject, v.*  from " + 
                        " TW_VIDEOS v, TW_TOC p " + 
                        " where p.id = v.parent_id " + 
                        " and video_number = '" + escapeSqlLiteral(videoNumber) + "'";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
            // An empty result raises an exception that the catch below posts and rethrows, which
            // the servlet then wraps as a ServletException.
            if( rs.getTotalRowCount() == 0) {
                throw new Exception("No such video");
            }
            SbRecordSetRow row = rs.getRow(0);
            int parentId = SbUtilities.getInt(row.getColumnValue("parent_id"));
            int setNumber = SbUtilities.getInt(row.getColumnValue("set_number"));
            
            videoGroup.addVideoSet(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
                                   row.getString("subject"),row.getString("title"),parentId,setNumber,row.getString("runtime"));
            videoGroup.setSubject(row.getString("subject"));
            videoGroup.setGroupTitle(row.getString("title"));
            
            return videoGroup;
        }
        catch(Exception e) {
            SbLogger.postMessage(e);
            throw e;
        }
    }

    /** Escape a value for use inside a quoted SQL string literal */
    private static String escapeSqlLiteral(String value) {
        // A null input comes back as null, which string concatenation then inserts as the text
        // "null".
        if(value == null) {
            return null;
        }
        // Doubles each backslash and each single quote, so the input a\b'c becomes a\\b''c.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    
    
    /**
     * Joins the sample list to videos by vkey and orders rows by the sample id, so the sets appear
     * in the sample list's order. A connection is requested from the data source for every row
     * added.
     */
    private VideoGroup createVideoGroupSamples() throws Exception {
        try {
            VideoGroup videoGroup = new VideoGroup("Free Sample Math Videos");
            videoGroup.setGroupTitle("Free Video Samples");
            videoGroup.setParentTitle("Belroria Sample Math Videos");
            
            String sql = "select p.subject, t.* from TW_VIDEOS t,TW_SAMPLES s, TW_TOC p where t.vkey = s.vkey and p.id = t.parent_id order by s.sid";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
            for(int i = 0; i < rs.getTotalRowCount();i++) {
                SbRecordSetRow sr = rs.getRow(i);
                videoGroup.addVideoSet(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
                                       sr.getString("subject"),
                                       sr.getString("title"),
                                       SbUtilities.getInt(sr.getString("parent_id")),
                                       SbUtilities.getInt(sr.getString("set_number")),
                                       sr.getString("runtime"));
                // Posts one log line per sample set added, which makes the order of the sets
                // visible in the log.
                SbLogger.postMessage("+++ sample video title: " + sr.getString("title"));
            }
            return videoGroup;
        }
        catch(Exception e) {
            SbLogger.postMessage(e);
            throw e;
        }
    }

}
