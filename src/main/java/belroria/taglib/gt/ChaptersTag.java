/*
 * Repeats its body once for each chapter of the enclosing book tag's Book and exposes each one as
 * the page attribute chapter. doInitBody and doAfterBody both advance through addNext. SectionsTag
 * and ProblemsTag override addNext and doStartTag to walk other arrays.
 */
package belroria.taglib.gt;

import belroria.BelroRiaLogger;
import belroria.generic.Chapter;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ChaptersTag extends BodyTagSupport {

	private Chapter[] chapters;
	private Chapter chapterCurrent;
	private int curr_chapter;

	public Chapter getCurrentChapter() { // needed for nested tags
		return chapterCurrent;
	}

	public int doStartTag() throws JspTagException {
		try {
			Object o = this.getParent();
			// Assumes the direct parent is a BookTag; any other parent, or no parent, throws,
			// which is logged and skips the body.
			BookTag book = (BookTag) o;
			chapters = book.getBook().getChapters();
			curr_chapter = 0;
			if (chapters.length > 0)
				return EVAL_BODY_BUFFERED;
			else
				return SKIP_BODY;
		} catch (Exception e) {
			BelroRiaLogger.logMessage(e,"Error starting chapters tag");
			return SKIP_BODY;
		}
	}

	public void doInitBody() throws JspTagException {
		addNext();
	}

	protected int addNext() {
		if (curr_chapter < chapters.length) {
			chapterCurrent = chapters[curr_chapter];
			pageContext.setAttribute("chapter", chapterCurrent,
					PageContext.PAGE_SCOPE);
			// Advancing after publishing makes the first pass show chapters[0]; with 3 chapters,
			// the fourth call returns SKIP_BODY.
			curr_chapter++;
			return EVAL_BODY_AGAIN;
		} else
			return SKIP_BODY;
	}

	public int doAfterBody() throws JspTagException {
		return addNext();
	}

	public int doEndTag() throws JspTagException {
		try {
			if (bodyContent != null)
				bodyContent.writeOut(bodyContent.getEnclosingWriter());
			return EVAL_PAGE;
		} catch (IOException e) {
			throw new JspTagException("IO Error: " + e.getMessage());
		}
	}
}
