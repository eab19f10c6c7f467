/*
 * Carries a collaboration session reply (status, message, client id, client count, message
 * contexts and newest message time) and converts it to and from JSON with the JSON mapper library.
 * Constructors that take contexts derive lastUpdate from them. getJson serialises the bean through
 * its getters, and createCollabSessionClientFromJson maps a parsed JSON value back onto a new
 * instance.
 */
package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;

import java.io.StringReader;
import java.util.List;

public class CollabSessionClientResponse {
	String status;
	long lastUpdate;
	String message;
	String clientId;
	int numConnectedClients;
	List<CollabMessageContext> contexts;

	public CollabSessionClientResponse() {
	}

	public CollabSessionClientResponse(String status, String message) {
		this.status = status;
		this.message = message;
	}

	/**
	 * The explicit lastUpdate overrides the value the delegated constructor derived from the
	 * contexts.
	 */
	public CollabSessionClientResponse(String status,
			List<CollabMessageContext> contexts, long lastUpdate) {
		this(status, contexts);
		this.lastUpdate = lastUpdate;
	}

	public CollabSessionClientResponse(String status,
			List<CollabMessageContext> contexts) {
		this.status = status;
		this.contexts = contexts;
		// A null list leaves lastUpdate at 0 instead of iterating.
		if (contexts != null)
			lastUpdate = findLastUpdate();
	}

	/**
	 * Returns the largest message time in contexts, or 0 for an empty list; for times 5, 9 and 7
	 * the loop yields 9.
	 */
	private long findLastUpdate() {
		long lu = 0;
		for (CollabMessageContext context : contexts) {
			if (context.getMessageTime() > lu)
				lu = context.getMessageTime();
		}
		return lu;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public List<CollabMessageContext> getContexts() {
		return contexts;
	}

	public void setContexts(List<CollabMessageContext> contexts) {
		this.contexts = contexts;
	}

	public String getJson() throws BelroRiaException {
		try {
			// Mapper failures are wrapped so callers only have to handle BelroRiaException.
			String json = JSONMapper.toJSON(this).render(false);
			return json;
		} catch (MapperException me) {
			throw new BelroRiaException(me,
					"Error getting JSON response for CollabSession");
		}
	}

	public static CollabSessionClientResponse createCollabSessionClientFromJson(
			String json) throws Exception
	{
		StringReader sReader = new StringReader(json);
		try {
			JSONParser jsonParser = new JSONParser(sReader);
			// Only the first JSON value in the string is read and mapped.
			JSONValue value = jsonParser.nextValue();
			return (CollabSessionClientResponse) JSONMapper.toJava(value,
					CollabSessionClientResponse.class);
		} catch(Exception e) {
			// The stack trace is printed and the same exception is rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getNumConnectedClients() {
		return numConnectedClients;
	}

	public void setNumConnectedClients(int numConnectedClients) {
		this.numConnectedClients = numConnectedClients;
	}
}
