package belroria.thinkwell;

import org.htmlparser.tags.CompositeTag;

/** The &lt;b&gt; tag, parsed with its children (the section headers of a Thinkwell index). */
public class BoldTag extends CompositeTag {

    /**
     * Tag names are given upper case, and only B is claimed.
     */
    private static final String[] __ids = new String[] { "B" };

    public String[] getIds() {
        return __ids;
    }
}
