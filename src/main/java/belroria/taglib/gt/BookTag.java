/*
 * Gives the tag body the Book for the textcode attribute as the page attribute book, then copies
 * the buffered body to the enclosing writer. Books are kept in a static map shared by all
 * instances. Each textcode is therefore built once and reused across requests.
 */
package belroria.taglib.gt;

import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.generic.Book;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BookTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    // books cached by textcode
    private static Map _books = new HashMap();

    private String textcode;

    public int doStartTag() throws JspException {
        return EVAL_BODY_BUFFERED;
    }

    /**
     * The lock covers both the lookup and the construction, so concurrent requests cannot build
     * two Books for one textcode; entries are never removed.
     */
    private Book getBook(String tc) throws BelroRiaException {
        synchronized (_books) {
            Book b = (Book) _books.get(tc);
            if (b == null) {
                b = new Book(tc);
                _books.put(tc, b);
            }
            return b;
        }
    }

    public void doInitBody() throws JspException {
        super.doInitBody();
        try {
            // A failure is only logged, and the body still runs without the book attribute.
            pageContext.setAttribute("book", getBook(), PageContext.PAGE_SCOPE);
        } catch (Exception e) {
            BelroRiaLogger.logMessage(e,"initiing body");
        }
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

    public void setTextcode(String textcode) {
        this.textcode = textcode;
    }

    public Book getBook() throws BelroRiaException {
        return getBook(textcode);
    }

	public String getTextcode() {
		return textcode;
	}

}
