/*
 * Solution location whose type is always "solution"; the guid and step fill the inherited string
 * and integer fields.
 */
package belroria.collab;

public class MessageContextLocationImplSolution extends MessageContextLocation {

    public MessageContextLocationImplSolution(String guid, int step) {
        super(guid, step);
    }
    
    public String getType() {
        return "solution";
    }
}
