/*
 * Video resource whose data is the comma-joined list of video parts for the video number held in
 * its key. getResourceData looks the video up in TW_VIDEOS joined with its parent row in TW_TOC.
 * It builds a VideoGroup with one video set from that row, stores the group in the field, and
 * joins the parts of its first set.
 */
package belroria.keyword;

import belroria.BelroRiaProperties;
import belroria.thinkwell.VideoGroup;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class ResourceVideo extends Resource {

	VideoGroup videoGroup;
	
	@Override
	public void setKey(String key) {
		super.setKey(key);
	}

	/** Get data applicable to a resource in the context of a solution
	 */
	@Override
	public String getResourceData() {
		
		try {
			VideoGroup videoGroup = new VideoGroup("Search Results");
			videoGroup.setGroupTitle("Video matching search");
			videoGroup.setParentTitle(videoGroup.getGroupTitle());
			
			
			
			// Single quotes are doubled because the key is concatenated into a SQL string literal;
			// a null key becomes the text null inside the quotes.
			String safeKey = key == null ? null : key.replace("'", "''");
			String sql = "select p.subject, v.*  from  TW_VIDEOS v, TW_TOC p  where p.id = v.parent_id  and video_number = '" + safeKey + "'";
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
			// An unknown video number is turned into an exception, which the catch below logs and
			// rethrows unchecked.
			if(rs.getTotalRowCount() == 0) {
				throw new Exception("No such video");
			} else {
				SbRecordSetRow row = rs.getRow(0);
				int parentId = SbUtilities.getInt(row.getColumnValue("parent_id"));
				int setNumber = SbUtilities.getInt(row.getColumnValue("set_number"));
				videoGroup.addVideoSet(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), row.getString("subject"),
						row.getString("title"), parentId, setNumber, row.getString("runtime"));
				
			}
			this.videoGroup = videoGroup;
		} catch (Exception e) {
			SbLogger.postMessage(e);
			throw new RuntimeException(e);
		}
		
		
		String videoParts = "";
		// Parts "a" and "b" give "a,b", because the comma is added only before the second and
		// later parts.
		for(String p: this.videoGroup.getVideoSets().get(0).getParts()) {
			if(videoParts.length() > 0) {
				videoParts += ",";
			}
			videoParts += p;
		}
		return videoParts;
	}

}
