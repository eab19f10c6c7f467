/*
 * Reads a CSS file line by line into a map from each selector to its declaration lines. It expects
 * one selector per line and skips blank lines and brace lines.
 */
package belroria.sprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.util.SbFile;
import sb.util.SbStringList;

class SimpleCssParser {

    Map<String,List<String>> entries = new HashMap<String,List<String>>();
    
    public SimpleCssParser(File file) throws Exception {
        SbStringList sbl = new SbFile(file).getFileContents();

        List<String> styles = null;
        while(sbl.isMore()) {
            String line = sbl.getNext();
            if(line.length() == 0)
                continue;
            
            if(line.startsWith("#")) {
                styles = new ArrayList<String>();
                // The key drops the leading # and the last character, so "#arrow{" maps to
                // "arrow". A repeated selector replaces the earlier list.
                entries.put(line.substring(1,line.length()-1),styles);
                continue;
            }
            
            if(line.contains("}") || line.contains("{"))
                continue;
            styles.add(line);
        }
    }
    
    public Map<String, List<String>> getEntries() {
        return entries;
    }

}
