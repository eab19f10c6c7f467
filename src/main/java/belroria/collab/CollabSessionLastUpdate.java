/*
 * Holds a single public lastUpdate timestamp field with no behaviour.
 */
package belroria.collab;

public class CollabSessionLastUpdate {
	
	public long lastUpdate;
	
}
