/*
 * Tells the JSP container that the tag declares a variable book of type belroria.generic.Book,
 * visible only inside its body.
 */
package belroria.taglib.gt;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class BookTEI extends TagExtraInfo {
    public VariableInfo[] getVariableInfo(TagData data) {
        return new VariableInfo[] { new VariableInfo("book",
                "belroria.generic.Book", true, VariableInfo.NESTED) };
    }
}
