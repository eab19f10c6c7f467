/*
 * Maps a command type string and its data to a WhiteBoardCommand object, using three fixed type
 * names.
 */
package belroria.whiteboard.command;

/** Create whiteboard commands
 * 
 *
 */
public class WhiteBoardCommandFactory  {

	public static final String TYPE_EQUATION = "equation";
	public static final String TYPE_RESOURCE = "resource";
	public static final String TYPE_LINE = "line";

	/**
	 * Matching is exact and case-sensitive. "resource" also yields a WhiteBoardCommandEquation,
	 * any other type such as "text" throws, and a null type causes a NullPointerException.
	 */
	public static WhiteBoardCommand createCommand(String type, String data) throws Exception {
		if(type.equals(TYPE_EQUATION)) {
			return new WhiteBoardCommandEquation(TYPE_EQUATION, data);
		}
		else if(type.equals(TYPE_RESOURCE)) {
			return new WhiteBoardCommandEquation(TYPE_RESOURCE, data);
		}
		else if(type.equals(TYPE_LINE)) {
			return new WhiteBoardCommandLine(TYPE_LINE, data);
		}

		throw new Exception("Unknown equation type: " + type);
	}


}
