package belroria.whiteboard.command;

/** A command for drawing.
 * 
 *
 */
public interface WhiteBoardCommand {
	/**
	 * Type names the kind of command; data carries its payload.
	 */
	String getType();
	String getData();
	String getSerializedString();
}
