/*
 * Renders a book's index page as HTML, handling GET and POST the same way. doPost reads book,
 * category, page and template, picks a ProblemIndexWriter for the template, gets the book's page
 * range from BookIndex and asks BookIndexStaticWriter for the page's HTML over a database
 * connection. Any failure writes its message into the response, is posted to SbLogger and is
 * rethrown as a ServletException. The writer and the connection are released in finally.
 */
package belroria.servlet;

import belroria.BelroRiaProperties;
import belroria.book.BookIndex;
import belroria.book.BookIndexStaticWriter;
import belroria.book.ProblemIndexWriter;
import belroria.book.ProblemIndexWriterFactory;
import belroria.solution.SolutionIndexManager;
import belroria.util.sql.SqlUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

@SuppressWarnings("all")
public class BookIndexServlet extends HttpServlet {
	
    
	public BookIndexServlet() {
	}

	public void init() throws ServletException {
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, java.io.IOException {

		doPost(req,res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
    	throws ServletException, java.io.IOException {
        
        PrintWriter writer=null;
        Connection conn=null;
        try {
            writer = res.getWriter();
            
            res.setContentType("text/html");

            String book=req.getParameter("book");
            String category = req.getParameter("category");
            // Only book is required; category and template may be null and are passed on as they
            // are.
            if(book == null)
                throw new Exception("'book' must be provided");
            
            int page = SbUtilities.getInt(req.getParameter("page"));
            // default to the page with the most solutions if not specified
            if(page == 0) {
                page = SolutionIndexManager.getInstance().pageWithMostSolutions(book);
            }
            String template = req.getParameter("template");
            
            ProblemIndexWriter pw = 
    			ProblemIndexWriterFactory.getProblemIndexWriterFor(template);                

			BookIndexStaticWriter biw = 
            	new BookIndexStaticWriter(book, category, pw);
            
            conn=BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
            
            // page range of the book
            BookIndex bi = new BookIndex(book);
            int maxPage = bi.getMaxPage();
            int minPage = bi.getMinPage();
            
            // minPage and maxPage come from BookIndex, so the output covers only the book's actual
            // page range.
            String html = biw.getOutput(conn, page, minPage, maxPage);
            writer.println(html);
        }
        catch(Exception e) {
            writer.println(e.getMessage());
            SbLogger.postMessage(e);
            throw new ServletException(e);
        }
        finally {
            if(writer != null)
                writer.close();
            // finally runs on success and failure alike, so the connection is always handed back;
            // it is still null if the error came before it was obtained.
            SqlUtilities.releaseResources(null, null, conn);
        }
	}

}
