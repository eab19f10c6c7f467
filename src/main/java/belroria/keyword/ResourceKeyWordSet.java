/*
 * Keeps a resource's raw comma-separated keyword text together with the regex sequences parsed
 * from it.
 */
package belroria.keyword;

import java.util.ArrayList;
import java.util.List;

public class ResourceKeyWordSet {

    String keyWordText;
    List<KeyWordSequence> keyWordSeqs = new ArrayList<KeyWordSequence>();
    
    public ResourceKeyWordSet() {
    }
    
    public List<KeyWordSequence> getKeyWordSequences() {
        return keyWordSeqs;
    }
    
    public String getKeyWordsText() {
        return this.keyWordText;
    }
    
    /**
     * Replaces any earlier sequences. For example, "slope, ,intercept" yields "slope" and
     * "intercept" after trimming, and the blank middle piece is skipped with a console message.
     * Trailing empty pieces such as in "a,b," are dropped by split itself.
     */
    public void setKeyWordText(String keyWordText) {
        this.keyWordText = keyWordText;
        keyWordSeqs.clear();
        
        String[] parts = keyWordText.split(",");
        for(int i=0;i<parts.length;i++) {
            KeyWordSequence kw = new KeyWordSequence(parts[i]);
            if (kw.sequence.length() > 0) {
                keyWordSeqs.add(kw);
            }
            else {
                System.out.println("Empty keyword sequence");
            }
        }
    }
    
    public String toString() {
        return this.keyWordText;
    }
}
