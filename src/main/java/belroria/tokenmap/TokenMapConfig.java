/*
 * Holds the parsed token entries in file order; the manager adds them through addToken while
 * parsing and reads them back through getList.
 */
package belroria.tokenmap;

import java.util.ArrayList;
import java.util.List;

public class TokenMapConfig {

    List _mouseOvers = new ArrayList();
    
    public TokenMapConfig() {
        
    }
    
    public void addToken(TokenMapEntry mo) {
        _mouseOvers.add(mo);
    }
    
    public int getCount() {
        return _mouseOvers.size();
    }
    
    public List getList() {
        return _mouseOvers;
    }
}
