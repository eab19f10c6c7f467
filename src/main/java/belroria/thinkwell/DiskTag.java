package belroria.thinkwell;

import org.htmlparser.tags.CompositeTag;

/** The &lt;disk&gt; tag of a Thinkwell index, parsed with its children (the disk holding a video). */
public class DiskTag extends CompositeTag {

    /**
     * Tag names are given upper case, and only DISK is claimed.
     */
    private static final String[] __ids = new String[] { "DISK" };

    public String[] getIds() {
        return __ids;
    }
}
