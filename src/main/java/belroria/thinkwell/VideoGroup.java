/*
 * Loads groups of online Thinkwell video sets from the TW_TOC and TW_VIDEOS tables.
 * createGroupsFor lists the groups under a subject's section, and constructing each group at once
 * queries its videos and wraps every row as a VideoSet; the single-argument constructor instead
 * makes an empty group flagged as search results.
 */
package belroria.thinkwell;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class VideoGroup {
	String groupTitle;
	String sectionTitle;
	String subject;
	boolean isSearchResults;

	public VideoGroup(String subject) {	
		this.subject = subject;
		// No query runs here, so videoSets stays empty until the caller fills it.
		this.isSearchResults = true;
	}

	List<VideoSet> videoSets = new ArrayList<VideoSet>();
	
	
	
	
	
	public VideoGroup(String subject, String sectionTitle, String title)
			throws Exception {
		super();
		this.subject = subject;
		this.sectionTitle = sectionTitle;
		this.groupTitle = title;
		
		// Loading happens during construction, so building a group whose title has no online
		// videos fails with an exception.
		setVideoSets();
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	private VideoGroup setVideoSets() throws Exception {
		VideoGroup vGroup=null;
		
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		PreparedStatement ps=null;
		try {
			// Matches the section row c by subject and title, its child group g by title, and
			// online videos whose parent is g, ordered by vkey.
			String sql = " select distinct v.title, v.set_number," +
					 	 "v.video_number, v.parent_id " +
					 	 " from   TW_TOC c, TW_TOC g, TW_VIDEOS v " +
					 	 " where  c.subject = ? " + 
					 	 " and    v.online = 1 " + 
					 	 " and    c.title = ? " +
					 	 " and    g.parent_id = c.id " +
					 	 " and    g.title = ? " +
					 	 " and    v.parent_id = g.id " +
					 	 " ORDER BY v.vkey";
			
			ps = conn.prepareStatement(sql);
			ps.setString(1, subject);
			ps.setString(2, sectionTitle);
			ps.setString(3, groupTitle);
			
			ResultSet rs = ps.executeQuery();
			// An empty result is treated as an error rather than as an empty group.
			if(!rs.next())
				throw new Exception("No data found");
			do {
				// Passes title, parent_id as parentId, set_number as setNumber and an empty run
				// time to each new VideoSet.
				this.addVideoSet(conn, subject, rs.getString(1), rs.getInt(4),
						rs.getInt(2), "");
			} while(rs.next());

		} catch(Exception x) {
			x.printStackTrace();
			throw x;
		} finally {
			if(ps!=null) ps.close();
		}
		return vGroup;
	}
	
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public List<VideoSet> getVideoSets() {
		return videoSets;
	}

	public void setVideoSets(List<VideoSet> videoSets) {
		this.videoSets = videoSets;
	}

	public void addVideoSet(Connection conn, String subject, String title, int parentId, int setNumber, String runTime) {	
		videoSets.add(new VideoSet(conn, subject, title, parentId, setNumber, runTime));
	}
	
	public String getTotalRunTime() {return "9999:333";}
	

	
	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setParentTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	/**
	 * Create a list of VideoGroup objects, each loaded with its video sets,
	 * for the groups under the given subject and section
	 */
	public static List<VideoGroup> createGroupsFor(String subject, String section) throws Exception {
		List<VideoGroup> vg = new ArrayList<VideoGroup>();
		
		// Groups are the TOC rows whose parent is the section row matching subject and title,
		// taken in id order.
		String sql = "select g.title " +
					 " from   TW_TOC t, TW_TOC g " +
					 " where  t.subject = ? " +
					 " and    t.title = ? " +
					 " and    g.parent_id = t.id " +
					 " order by g.id";
		
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		PreparedStatement ps=null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, subject);
			ps.setString(2, section);
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				// Each group runs its own query on the same connection, so one group with no
				// online videos aborts the whole list with its exception.
				VideoGroup v = new VideoGroup(subject, section, rs.getString(1));
				vg.add(v);
			}
			return vg;
			
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			ps.close();
		}
	}
	
	
	public boolean isSearchResults() {
		return isSearchResults;
	}

	public void setSearchResults(boolean isSearchResults) {
		this.isSearchResults = isSearchResults;
	}


}
