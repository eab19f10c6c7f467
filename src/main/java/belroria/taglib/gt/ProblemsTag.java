/*
 * Repeats its body once for each problem of the enclosing sections tag's current section and
 * exposes each one as the page attribute problem. Body setup, repetition and output are inherited
 * from ChaptersTag, whose doInitBody and doAfterBody call this override of addNext.
 */
package belroria.taglib.gt;

import belroria.BelroRiaLogger;
import belroria.generic.Problem;
import belroria.generic.Section;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

public class ProblemsTag extends ChaptersTag {

	private Section section;
	private Problem[] problems;
	private int curr_problem;

	public int doStartTag() throws JspTagException {
		try {
			Object o = this.getParent();
			// A parent that is not a SectionsTag, or a null current section, throws and skips the
			// body.
			SectionsTag sections = (SectionsTag) o;
			section = sections.getCurrentSection();
			problems = section.getProblems();
			curr_problem = 0;
			if (problems.length > 0)
				return EVAL_BODY_BUFFERED;
			else
				return SKIP_BODY;
		} catch (Exception e) {
			BelroRiaLogger.logMessage(e,"Error starting sections tag");
			return SKIP_BODY;
		}
	}

	protected int addNext() {
		if (curr_problem < problems.length) {
			pageContext.setAttribute("problem", problems[curr_problem],
					PageContext.PAGE_SCOPE);
			curr_problem++;
			return EVAL_BODY_AGAIN;
		} else
			return SKIP_BODY;
	}
}
