/*
 * Pairs a whiteboard command type with its data and serializes the pair as type, colon, data. For
 * example, type "line" with data "1,2" gives "line:1,2".
 */
package belroria.whiteboard.command;

/** A whiteboard command: its type and its data.
 * 
 */
public class WhiteBoardCommandImplDefault implements WhiteBoardCommand {

	String type;
	String data;

	public WhiteBoardCommandImplDefault(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public String getSerializedString() {
		return type + ":" + data;
	}
}
