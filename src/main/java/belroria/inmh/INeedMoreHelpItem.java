package belroria.inmh;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A single INeedMoreHelp resource: its type (video, review, activity,
 *  workbook, ...), the file/key that locates it and its display title.
 *  
 *  Created by the Digester from an inmh <help-item title file/> entry
 *  or from the inmh_map/inmh_link tables (see INeedMoreHelpItemFactory).
 */
public class INeedMoreHelpItem {
	/**
	 * Has no setter: with the no-argument constructor the type stays null.
	 */
	private String type;
	private String file;
	private String title;

	public INeedMoreHelpItem() {
	}

	public INeedMoreHelpItem(String type, String file, String title) {
		this.type = type;
		this.file = file;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	/** The grade level of this resource, -1 if not known
	 */
	public int getGradeLevel() {
		// This class always answers -1.
		return -1;
	}

	/** Return the items linked to this item's file in inmh_link
	 * 
	 * @return always non-null, could be empty
	 */
	public List<INeedMoreHelpItem> getLinkedItems() throws Exception {
		// Builds a new list on every call and takes its own pooled connection.
		List<INeedMoreHelpItem> items = new ArrayList<INeedMoreHelpItem>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			// Items come grouped by link type, and by id within each type.
			ps = conn.prepareStatement("select link_type, link_key, link_title from inmh_link where file = ? order by link_type, id");
			ps.setString(1, this.file);
			rs = ps.executeQuery();
			while (rs.next()) {
				// The factory gets the same open connection, which is released only after the
				// loop.
				items.add(INeedMoreHelpItemFactory.create(conn, rs.getString("link_type"), rs.getString("link_key"), rs.getString("link_title")));
			}
			return items;
		} finally {
			// Runs on success and on exception, so the connection always goes back to the pool.
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof INeedMoreHelpItem))
			return false;
		INeedMoreHelpItem other = (INeedMoreHelpItem) o;
		// Compares all three fields, with two nulls counting as equal.
		return Objects.equals(type, other.type) && Objects.equals(file, other.file) && Objects.equals(title, other.title);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal items hash alike. Swapping values between
		// fields gives the same hash.
		return (type == null ? 0 : type.hashCode()) ^ (file == null ? 0 : file.hashCode()) ^ (title == null ? 0 : title.hashCode());
	}
}
