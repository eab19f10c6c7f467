package belroria.subscriber.id;

/** the basic way to get the nex id
 * 
 *
 */
public interface IdCreateStategy {
    
    /** Get the next Id
     * 
     * @return
     */
    String getNextId();
    
}
