/*
 * Holds the descriptive data for one tutor session: its id, an optional short key, subscriber,
 * creator, text name, problem index, creation date and description. Getters and setters expose
 * each field, and the id also drives an HTML link and the string form.
 */
package belroria.collab;

import java.util.Date;

public class TutorSession {
	
	String tid;
	String tidKey;
	String description;
	/**
	 * Stores the creator's name; it is read and written through getCreatorName and setCreatorName,
	 * not through accessors named after this field.
	 */
	String userName;
	String subscriberId;
	Date dateCreated;
	String textName;
	String problemIndex;
		
	public String getProblemIndex() {
		return problemIndex;
	}

	public void setProblemIndex(String problemIndex) {
		this.problemIndex = problemIndex;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getCreatorName() {
		return userName;
	}

	public void setCreatorName(String userName) {
		this.userName = userName;
	}

	public TutorSession(String tid, String tidKey, String subscriberId,
			String creatorName, String textName, String problemIndex,
			Date createDate, String desc) {
		
		this.tid = tid;
		this.tidKey = tidKey;
		this.subscriberId = subscriberId;
		this.userName = creatorName;
		this.textName = textName;
		this.problemIndex = problemIndex;
		this.dateCreated = createDate;
		this.description = desc;
	}

	/**
	 * Builds a session that has no short key yet by passing null for tidKey to the full
	 * constructor; setTidKey can fill it in later.
	 */
	public TutorSession(String tid, String subscriberId,
			String creatorName, String textName, String problemIndex,
			Date createDate, String desc) {
		
		this(tid,null,subscriberId,creatorName,textName,problemIndex,createDate,desc);
	}

	public String getTidKey() {
		return tidKey;
	}

	public void setTidKey(String tidKey) {
		this.tidKey = tidKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
    
    /**
     * Builds an anchor that loads the session by passing tid as the sid parameter, with the text
     * "Session" followed by the tid.
     */
    public String getTidLink() {
        return  "<a href='/rt_data?action=load&sid=" + tid  + "'>" +
        		   "Session " + tid  +
        		" </a>";
    }
    
    /**
     * For tid "42" and description "Algebra" this gives "42: Algebra"; a null description shows up
     * as "null" through string concatenation.
     */
    public String toString() {
        return getTid() + ": " + getDescription();
    }
}
