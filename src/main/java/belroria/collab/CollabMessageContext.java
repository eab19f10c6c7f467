/*
 * Represents one chat message: its session id, millisecond time, sender, location and optional
 * pointer, convertible to and from JSON through JSONMapper. The full constructor turns stored JSON
 * strings for the location and pointer into objects, and the copy constructor duplicates a
 * message. excludeClient lets delivery skip one client through isExcludeFromClient. Messages are
 * ordered by time through compareTo.
 */
package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import java.io.StringReader;

public class CollabMessageContext implements Comparable<CollabMessageContext>{
	
	int sid;
	long messageTime;
	int messageId;
	String message;
	MessageContextLocation messageLocation;
	String messageFrom;
	CollabPointer collabPointer;
	
	
	/**
	 * This no-argument form allows bean-style creation, as JSONMapper.toJava does in fromJson.
	 */
	public CollabMessageContext() throws Exception {
	}
	public CollabMessageContext(int sid, long messageTime, String messageLocation, String message, 
			String messageFrom,
			String collabPointerJson) throws Exception {
		// NOTE: messageLocation and collabPointer are optional
		this.sid = sid;
		this.messageTime = messageTime;
		this.message = message;
		// A null or empty location falls back to _defaultLocation, which is already set because
		// field initializers run before the constructor body.
		this.messageLocation = messageLocation==null||messageLocation.length()==0 ? 
				_defaultLocation : 
				MessageContextLocation.fromJson(messageLocation);
		this.messageFrom = messageFrom;
		
		// A pointer that fails to parse is printed and left null; the message is still built.
		if(collabPointerJson != null && collabPointerJson.length() > 0) {
			StringReader sReader = new StringReader(collabPointerJson);
			try {
				JSONParser jsonParser = new JSONParser(sReader);
				JSONValue value = jsonParser.nextValue();

				this.collabPointer = (CollabPointer)JSONMapper.toJava(value, CollabPointer.class);				
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}		
	}
	/**
	 * Shallow copy: the location and pointer objects are shared with the original.
	 */
	public CollabMessageContext(CollabMessageContext copy) {
		this.messageId = copy.messageId;
		this.sid = copy.sid;
		this.messageTime = copy.messageTime;
		this.messageLocation = copy.messageLocation;
		this.message = copy.message;
		this.messageFrom = copy.messageFrom;
		this.collabPointer = copy.collabPointer;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getMessage() {
		return message;
	}
	public CollabPointer getCollabPointer() {
		return collabPointer;
	}
	/**
	 * Built by JSONMapper from the bean properties; fromJson reads the same form back.
	 */
	public String getJson() throws Exception {
		return JSONMapper.toJSON(this).render(true);
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setCollabPointer(CollabPointer collabPointer) {
		this.collabPointer = collabPointer;
	}
	@Override
	public String toString() {
		// Example: sid 7, message "hi" and time 1000 give "7 hi, 1000".
		return String.format("%s %s, %d", sid, message, messageTime);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CollabMessageContext))
			return false;
		CollabMessageContext other = (CollabMessageContext) obj;
		if (messageTime != other.messageTime)
			return false;
		if (collabPointer == null) {
			if (other.collabPointer != null)
				return false;
		} else if (!collabPointer.equals(other.collabPointer))
			return false;
		if (messageLocation == null) {
			if (other.messageLocation != null)
				return false;
		} else if (!messageLocation.equals(other.messageLocation))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (messageFrom == null) {
			if (other.messageFrom != null)
				return false;
		} else if (!messageFrom.equals(other.messageFrom))
			return false;
		if (sid != other.sid)
			return false;
		return true;
	}
	
	/**
	 * True only when excludeClient is set and equals the client's id. With no exclusion, every
	 * client receives the message.
	 */
	public boolean isExcludeFromClient(CollabSessionClient client) {		
		if (excludeClient != null && excludeClient.equals(client.getId())) {
			return true;
		}
		return false;
	}
	public static CollabMessageContext fromJson(String json) throws Exception {
		StringReader sReader = new StringReader(json);
		try {
			JSONParser jsonParser = new JSONParser(sReader);
			JSONValue value = jsonParser.nextValue();

			return (CollabMessageContext)JSONMapper.toJava(value, CollabMessageContext.class);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public String getMessageFrom() {
		return messageFrom;
	}
	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}
	public long getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}
	/**
	 * Orders by messageTime ascending: times 100 and 250 give a negative result, so the earlier
	 * message comes first. Equal times compare as 0 whatever the other fields hold.
	 */
	public int compareTo(CollabMessageContext o) {
		if(o == null) {
			return -1;	// what else can we do?
		}
		
		int diff = Long.compare(this.getMessageTime(), o.getMessageTime());
		return diff;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public MessageContextLocation getMessageLocation() {
		return messageLocation;
	}
	public void setMessageLocation(MessageContextLocation messageLocation) {
		this.messageLocation = messageLocation;
	}
	
	public String getExcludeClient() {
		return excludeClient;
	}
	public void setExcludeClient(String excludeClient) {
		this.excludeClient = excludeClient;
	}
	MessageContextLocation _defaultLocation = new MessageContextLocation();
	String excludeClient;
	
}
