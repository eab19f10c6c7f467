/*
 * Holds the state a chat client keeps in a cookie: user name, session key, numeric session id,
 * club member info and a state number. It converts that state to and from JSON through JSONMapper,
 * which reads and writes each field through its getter and setter pair.
 * createCollabCookieDataFromJson reverses getJson.
 */
package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.collab.club.CollabClubMemberInfo;

import java.io.StringReader;

public class CollabCookieData {
	String userName;
	String sidKey;
	int sid;
	CollabClubMemberInfo memberInfo;
	int state;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSidKey() {
		return sidKey;
	}
	public void setSidKey(String sidKey) {
		this.sidKey = sidKey;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public CollabClubMemberInfo getMemberInfo() {
		return memberInfo;
	}
	public void setMemberInfo(CollabClubMemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Mapper failures are wrapped in BelroRiaException, so callers deal with a single exception
	 * type.
	 */
	public String getJson() throws BelroRiaException {
		try {
			String json = JSONMapper.toJSON(this).render(false);
			return json;
		}
		catch(MapperException me) {
			throw new BelroRiaException(me, "Error getting JSON response for CollabCookieData");
		}
	}
	/**
	 * Parses one JSON value from the string and maps it onto a new instance. Any parse or mapping
	 * error is printed and then rethrown unchanged.
	 */
	public static CollabCookieData createCollabCookieDataFromJson(String json) throws Exception {
		StringReader sReader = new StringReader(json);
		try {
			JSONParser jsonParser = new JSONParser(sReader);
			JSONValue value = jsonParser.nextValue();

			return (CollabCookieData)JSONMapper.toJava(value, CollabCookieData.class);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

}
