/*
 * Video hit that adds the subject, group title, run time, parent id and video number read from the
 * document to the base fields. Its page link uses only the video number, and its collaboration
 * token pairs that number with the title.
 */
package belroria.search;

import org.apache.lucene.document.Document;

import sb.util.SbUtilities;

public class HitImplVideo extends HitImplBase {
	public static final String VIDEO_PAGE_LINK = "/video_navigator?type=view&video=";
	private String subject;
	private String groupTitle;
	private String runTime;
	private String pageLink;
	private int setNumber;
	private int parentId;
	private int videoNumber;

	public HitImplVideo(Document doc) {
		super(doc);
		groupTitle = doc.get("group_title");
		runTime = doc.get("runtime");
		
		// The set number is read from the name field, not from a field of its own.
		setNumber = SbUtilities.getInt(doc.get("name"));
		videoNumber = SbUtilities.getInt(doc.get("video_number"));
		subject = doc.get("subject");
		parentId = SbUtilities.getInt(doc.get("parent_id"));
	}

	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public HitImplVideo() {}

	public String getSubject() {
		return subject;
	}

	public int getVideoNumber() {
        return videoNumber;
    }

    public void setVideoNumber(int videoNumber) {
        this.videoNumber = videoNumber;
    }

    public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public int getSetNumber() {
		return setNumber;
	}

	public void setSetNumber(int setNumber) {
		this.setNumber = setNumber;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getPageLink() {
		// Example: video number 42 gives /video_navigator?type=view&video=42.
		return VIDEO_PAGE_LINK + String.valueOf(videoNumber);
	}
	
    @Override
    public String getUrlForEmbeddingInCollaboration() {
        return "$$LINK {type:'video',link:'" + videoNumber + "',label:'" + title + "'}$$";
    }
}
