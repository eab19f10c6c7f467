/*
 * Tells the JSP container that the tag declares a variable chapter of type
 * belroria.generic.Chapter, visible only inside its body.
 */
package belroria.taglib.gt;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ChaptersTEI extends TagExtraInfo {
    public VariableInfo[] getVariableInfo(TagData data) {
        return new VariableInfo[] { new VariableInfo("chapter",
                "belroria.generic.Chapter", true, VariableInfo.NESTED) };
    }
}
