/*
 * Holds one video set, made of its subject, title, parent TOC id, set number and runtime, together
 * with the video numbers of its parts. The constructor loads those parts from the database with
 * the given connection. It queries online videos matching the subject, set number and parent id,
 * then reshapes the list by subject. getVideoParts joins the parts with commas, and
 * createVideoSetFrom builds a set from a single video number, with an empty runtime.
 */
package belroria.thinkwell;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class VideoSet {

    String subject;
    String title;
    int parentId;
    int setNumber;
    String runTime;
    String[] parts;

    public VideoSet(Connection conn, String subject, String title, int parentId,
            int setNumber, String runTime) {
        this.subject = subject;
        this.title = title;
        this.parentId = parentId;
        this.setNumber = setNumber;
        // The parts query reads subject, setNumber and parentId, so these must be assigned before
        // this call; runTime is not used by the query, so its later assignment does not matter.
        parts = _getParts(conn);
        this.runTime = runTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEscaped() {
        return BelroRiaUtilities.getEscapedText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleWithSubject() {
        return title + " (" + subject + ")";
    }

    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    /**
     * Joins the parts with commas, for example ["501_1","502_2"] gives "501_1,502_2" and no parts
     * give "".
     */
    public String getVideoParts() throws Exception {
        String s = "";
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                s += ",";
            }
            s += parts[i];
        }
        return s;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The image file name is the lowercased GUID that makeGUID produces for the subject, followed
     * by ".gif".
     */
    public String getVideoImage() {
        String imageName = BelroRiaUtilities.makeGUID(subject).toLowerCase();
        return imageName + ".gif";
    }

    public String[] getParts() {
        return parts;
    }

    /**
     * Any exception, including the no-rows case, is logged and swallowed, and whatever was
     * collected is returned, so a failed load gives an empty array rather than a constructor
     * failure. The statement is passed to releaseResources in the finally block.
     */
    private String[] _getParts(Connection conn) {
        List<String> parts = new ArrayList<String>();
        PreparedStatement stmt = null;
        try {
            String sql = "select v.video_number from TW_VIDEOS v, TW_TOC t where v.online = 1 and t.id = v.parent_id and" +
            		" t.subject = ?" +
                    " and set_number = " + this.setNumber +
                    " and v.parent_id = " + parentId;
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, subject);
            ResultSet rs = stmt.executeQuery();

             int partCount = 0;
             int vn = 0;
             
            while (rs.next()) {
            	vn = rs.getInt(1);

                // Each part is stored as the decimal text of the integer video number.
                parts.add(Integer.toString(rs.getInt(1)));
            }
            if (parts.size() == 0) {
                // Caught by the catch in this same method, so an empty set is logged and returned
                // as an empty array.
                throw new BelroRiaException("No videos found for video set: " + this.setNumber);
            }
            
            checkIfVideoNumbersNeedAgumenting(parts);
            
		} catch (Exception e) {
			LoggerFactory.getLogger(this.getClass()).info("Error getting parts", e);
		} finally {
            SqlUtilities.releaseResources(null, stmt, null);
		}

		return parts.toArray(new String[parts.size()]);
	}

	/** For sets with several parts, calculus and pre-algebra keep every part with a
	 *  numbered suffix; all other subjects keep only the first part.
	 */
    private void checkIfVideoNumbersNeedAgumenting(List<String> parts) {
    	// Sets with zero or one part are left unchanged. For example, parts [501,502] become
    	// [501_1, 502_2] for "calculus", [501_Ex1, 502_Ex2] for a subject starting with
    	// "pre-algebra", and just [501] for any other subject.
    	if(parts.size() > 1) {
	        if(subject.equalsIgnoreCase("calculus") || subject.toLowerCase().startsWith("pre-algebra")) {
	        	for(int i=0;i<parts.size();i++) {
	        		String p = parts.get(i);
	        		// The pre-algebra test comes first, and the outer condition admits only
	        		// pre-algebra or calculus, so the else branch covers only calculus.
	        		if(subject.toLowerCase().startsWith("pre-algebra"))
	        			parts.set(i, p + "_Ex" + (i+1));
	        		else if(subject.equalsIgnoreCase("calculus"))
	        			parts.set(i, p + "_" + (i+1));
	        	}
	        }
	        else {
	        	String p = parts.get(0);
	        	parts.clear();
	        	parts.add(p);
	        }
    	}
	}

    /** Get VideoSet object for video id
     */
    static public VideoSet createVideoSetFrom(Connection conn, String videoNumber) throws Exception {
        
        // A parsed value of 0 is rejected before any query is run.
        int vNumber = SbUtilities.getInt(videoNumber);
        if(vNumber ==0)
            throw new BelroRiaException("Could not create VideoSet for zero video number");
        
        String subject = null, title = null;
        PreparedStatement ps = null;
        try {
            // The join to CATEGORIES requires the TOC entry's hm_subject to exist as a category;
            // if it does not, no row comes back and the lookup fails. Only the first matching row
            // is read.
            String sqlGetSubject = 
            "SELECT  t.subject,v.parent_id, v.set_number,v.title  FROM " +
            "   TW_VIDEOS v, TW_TOC t, CATEGORIES c " +
            "  WHERE (v.video_number = ?) " +
            " AND   t.id = v.parent_id " +
            " AND   c.category = t.hm_subject"; 
            
            ps = conn.prepareStatement(sqlGetSubject);
            // The original string is bound, not the parsed integer.
            ps.setString(1,videoNumber);
            
            ResultSet rs = ps.executeQuery();
                        
            if(rs.next() == false) {
                throw new BelroRiaException("Could not find subject for: " + videoNumber);
            }
            
            subject = rs.getString(1);
            int parentId = rs.getInt(2);
            int setNumber = rs.getInt(3);
            title = rs.getString(4);
            // The new set loads its parts through the same connection while the statement is still
            // open, before the finally block releases it.
            return new VideoSet(conn,subject,title,parentId,setNumber,"");
        }
        finally {
            SqlUtilities.releaseResources(null,ps,null);
        }
    }

}
