package belroria.collab;

/** Public information on collab session
 *
 */
public class CollabSessionPublic {
}
