/*
 * Book location whose type is always "book"; the text code and page fill the inherited string and
 * integer fields.
 */
package belroria.collab;

public class MessageContextLocationImplBook extends MessageContextLocation {
    
    public MessageContextLocationImplBook(String textCode, int page) {
        super(textCode, page);
    }
    
    public String getType() {
        return "book";
    }
}
