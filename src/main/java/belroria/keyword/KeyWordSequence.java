package belroria.keyword;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Represents a keyword sequence
 * 
 *
 */
public class KeyWordSequence {
    
    String sequence;
    Pattern pattern;
    
    public KeyWordSequence(String sequence) {
        // The text is trimmed before being compiled as a regular expression, and the trimmed text
        // is what equals and toString use.
        this.sequence = sequence.trim();
        // With DOTALL, "." also matches line breaks, so a sequence can span lines of solution
        // text. Invalid regex syntax throws here.
        this.pattern = Pattern.compile(this.sequence,Pattern.DOTALL);
    }
    
    /** Return true if 'text' contains the key word sequence in this object
     */
    public boolean containsKeyWord(String text) {
        Matcher m = this.pattern.matcher(text);
        // find() matches anywhere in the text, not the whole text.
        boolean b =  m.find();
        return b;
    }
    
    public boolean equals(Object obj) {
        // A String compares equal when it matches the trimmed sequence text. Any other object
        // falls back to identity.
        if (obj instanceof String) {
            return this.sequence.equals(obj);
        }
        return super.equals(obj);
    }
    
    public String toString() {
        return this.sequence;
    }
}
