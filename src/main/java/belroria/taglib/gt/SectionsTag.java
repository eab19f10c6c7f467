/*
 * Repeats its body once for each section of the chapter the enclosing chapters tag currently
 * exposes and publishes each one as the page attribute section. Setup, repetition and output come
 * from ChaptersTag; only the start and addNext are overridden.
 */
package belroria.taglib.gt;

import belroria.BelroRiaLogger;
import belroria.generic.Chapter;
import belroria.generic.Section;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

public class SectionsTag extends ChaptersTag {

	private Chapter chapter;
	private Section[] sections;
	/**
	 * Updated by every addNext step and read by a nested problems tag through getCurrentSection.
	 */
	Section sectionCurrent;
	private int curr_section;

	public int doStartTag() throws JspTagException {
		try {
			Object o = this.getParent();
			ChaptersTag chapters = (ChaptersTag) o;
			chapter = chapters.getCurrentChapter();
			sections = chapter.getSections();
			curr_section = 0;
			if (sections.length > 0)
				return EVAL_BODY_BUFFERED;
			else
				return SKIP_BODY;
		} catch (Exception e) {
			BelroRiaLogger.logMessage(e,"Error starting sections tag");
			return SKIP_BODY;
		}
	}

	public Section getCurrentSection() { // needed for nested tags
		return sectionCurrent;
	}

	protected int addNext() {
		if (curr_section < sections.length) {
			sectionCurrent = sections[curr_section];
			pageContext.setAttribute("section", sectionCurrent,
					PageContext.PAGE_SCOPE);
			curr_section++;
			return EVAL_BODY_AGAIN;
		} else
			return SKIP_BODY;
	}
}
