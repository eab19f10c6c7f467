/*
 * Rebuilds the video search index from the database rather than from files. writeIndex(Search,
 * File, IndexWriter) reads online videos joined to their table-of-contents parent, which supplies
 * the subject and group title. It adds one VideoIndexedDocument per distinct set, parent and video
 * number. writeIndex() prepares the writer, set or lazily created, and optimizes and closes it
 * afterwards.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HMVideoIndexWriterImpl implements HMIndexWriter {
	private File indexBase;
	private IndexWriter indexWriter;

	public void writeIndex(Search search, File file, IndexWriter iw) throws Exception {
		
		// this set of video numbers is for de-duping the index and not add a video more than once.
		Set<String> uniqVideos = new HashSet<String>();
		
		String sql = "select t.subject, t.title as group_title, v.* from  TW_VIDEOS v, TW_TOC t where  v.online = 1 and t.id = v.parent_id";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		for (int i = 0; i < rs.getTotalRowCount(); i++) {
			int mapKey = SbUtilities.getInt(rs.getRow(i).getColumnValue("set_number"));
			int parentId = SbUtilities.getInt(rs.getRow(i).getColumnValue("parent_id"));
			int videoKey = SbUtilities.getInt(rs.getRow(i).getColumnValue("video_number"));
			
			// Add returns false for a key already seen, so repeat rows are dropped; set 1, parent
			// 23 and video 4 give the key 1234.
			if (uniqVideos.add(String.valueOf(mapKey)+parentId+videoKey)) {
				String groupTitle = rs.getRow(i).getString("group_title");
				String title = rs.getRow(i).getString("title");
				String runTime = rs.getRow(i).getString("runtime");
				String subject = rs.getRow(i).getString("subject");
				
				// A failure on one video is printed and the loop carries on with the rest.
				try {
					iw.addDocument(new VideoIndexedDocument(subject, groupTitle, title, parentId, mapKey, videoKey, runTime).getDocument());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File _indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(), "video");
			// The true flag creates a new index in the video folder, replacing any existing one.
			indexWriter = new IndexWriter(_indexDir, new SnowballAnalyzer("English"), true);
		}
		return indexWriter;
	}

	public void writeIndex() throws Exception {
		// open the index file
		
		SbLogger.postMessage("Writing index for Belroria Videos");

		indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "videos");
		Search search = SearchProcess.getDefaultPagesSearch().getSearch();
		writeIndex(search, indexBase, getIndexWriter());
		indexWriter.optimize();
		indexWriter.close();
	}
	
}
