/*
 * Saves each matching textbook as static HTML by requesting JSP pages from a server over HTTP and
 * writing the responses to files under an output directory. writeIndex finds the active books
 * whose config name starts with the given book name. For each book it reads chapter and section
 * pairs, writes one lesson page per distinct chapter and one page per section, then writes the
 * book index and the table-of-contents popup. createStaticContent fetches one URL and writes it to
 * a file, optionally rewriting relative URL depth. main reads command-line options and runs
 * writeIndex with the default template paths.
 */
package belroria.generic;

import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbFile;
import sb.util.SbUtilities;

/** Write GenericTextbook book files to servlet engine root
 * 
 */
public class BookWriter {	
	/**
	 * Used as a prefix pattern in the book query, so one name can select several books.
	 */
	String _bookName;
	/**
	 * Prepended to every template path with no separator; the default paths begin with a slash.
	 */
	String _server;
	/**
	 * Root directory; each book gets a subdirectory named after its config name.
	 */
	String _output;
	String _gt_home;	
	/**
	 * The template paths below contain $BOOK, which is replaced per book by that book's template
	 * name.
	 */
	String _bookURL;
	String _chapLessonURL;
	String _sessionURL;
	String _bookTocPopupURL;
	Logger _logger = Logger.getLogger(BookWriter.class);
	
	/** Relative depth used to rewrite URLs in chapter lesson pages
	 * 
	 */
	String _relative;
	
	/** Construct with default urls/files
	 * 
	 * @param bookName
	 * @param server
	 * @param output
	 */
	public BookWriter(String bookName, 
			String server, 
			String output) {
		// Relative is null here, so lesson pages are not depth-rewritten unless _relative is set
		// afterwards, as main does.
		this(bookName,
			 server,
			 output,
			"/gt/templates/$BOOK/gt_book.jsp",
			"/gt/templates/$BOOK/gt_book_popup.jsp",
			"/gt/templates/$BOOK/gt_level_0.jsp",
			"/gt/templates/$BOOK/gt_level_1.jsp", 
			null);
	}
	
	/** Pass in all values generic values
	 * 
	 * @param bookName
	 * @param server
	 * @param output
	 * @param bookURL
	 * @param bookTocPopupURL
	 * @param chapLessonURL
	 * @param sessionURL
	 * @param relative
	 */
	public BookWriter(String bookName, 
			String server, 
			String output,
			String bookURL,
			String bookTocPopupURL,
			String chapLessonURL,
			String sessionURL,
			String relative) {
		_bookName = bookName ;
		_server = server;
		_output = output;  
		_bookTocPopupURL = bookTocPopupURL;
		_bookURL = bookURL; 
		_chapLessonURL = chapLessonURL;
		_sessionURL = sessionURL;
		_relative = relative;
	}
	
	/** Write out the contents of the generic textbook to the servlet
	 * engine root directory
	 * 
	 */
	public void writeIndex() {
		
		// Declared outside the try so the finally block can release it on any outcome.
		Connection connection = null;
		try {  		
            _logger.info("Output directory: " + _output);
            
            connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            
			// Level-1 table-of-contents rows are joined to the config on textcode, keeping only
			// active configs; the LIKE makes a prefix match, so "bio" selects both "bio" and
			// "biology".
			String sql = "SELECT t.TEXTCODE, " +
							"t.LEVEL, " +
							"t.PARENT, " +								
							"t.TITLE_NUMBER, " +
							"g.TITLE, " +
							"g.NAME, " +							
                            "g.TEMPLATE " +
						"FROM " + 
							"BOOK_TOC t, " +
							"GT_CONFIG g " +
						"WHERE LEVEL = 1 " +
							"AND g.textcode = t.textcode " +
							"AND g.name like ?" +
                            " AND g.is_active = 1" +
						" ORDER BY t.TEXTCODE";
			
			PreparedStatement psBooks = connection.prepareStatement(sql);
			// The trailing % forms the prefix pattern; any % or _ inside the book name also acts
			// as a wildcard.
			psBooks.setString(1, this._bookName + "%");
			SbRecordSet rsBooks = new SbRecordSetFromResultSet(psBooks.executeQuery(), "books");
			
			System.out.println("+++ row count: " + rsBooks.getTotalRowCount());
			
			// loop over each generic textbook in the system
			for (int b = 0; b < rsBooks.getTotalRowCount(); b++) {
				SbRecordSetRow row = (SbRecordSetRow)rsBooks.getRow(b);
				
				String gtName = row.getString("name");
				String textCode = row.getString("TEXTCODE");
				String bookTitle = row.getString("title");
                String template = row.getString("template");
                // An empty or null template falls back to "generic", giving for example
                // /gt/templates/generic/gt_book.jsp.
                template = (template != null && template.length() != 0) ? template : "generic";
				
				String book_url=_server+ SbUtilities.replaceSubString(_bookURL, "$BOOK", template);
				String bookTocPopup_url=_server+ SbUtilities.replaceSubString(_bookTocPopupURL, "$BOOK", template);
                String section_url=_server+ SbUtilities.replaceSubString(_sessionURL, "$BOOK", template);
                String chapter_lesson_url=_server+ SbUtilities.replaceSubString(_chapLessonURL, "$BOOK", template);	
				
				String output= _output;
					
				// create the output directories
				File file = new File(output +"/" + gtName);
				// mkdirs also creates missing parent directories and leaves an existing directory
				// as it is.
				file.mkdirs();

				String chapTitle;
				String secTitle;
				
				// Each level-3 row is a section, and joining B2.ID to its PARENT yields the parent
				// chapter's number. Ordering by parent keeps all of a chapter's sections together.
				sql = "SELECT DISTINCT B2.TITLE_NUMBER AS CHAPTER,B1.TITLE_NUMBER AS SECTION " +
						"FROM   BOOK_TOC B1, BOOK_TOC B2 " +
						"WHERE  B1.TEXTCODE =  ?" +
						" AND    B1.LEVEL = 3" +
						" AND    B2.ID = B1.PARENT" +
						" ORDER BY B1.PARENT, B1.TITLE_NUMBER";
				
				PreparedStatement st = connection.prepareStatement(sql);
				st.setString(1, textCode);
				ResultSet rs = st.executeQuery();				

				// loop over chapters
				Set chapSet = new HashSet();
				while(rs.next()) {
					chapTitle = rs.getString("CHAPTER");
					// Set.add returns true only the first time a chapter appears, so although
					// every section row repeats its chapter, the lesson page is written once per
					// chapter.
					if (chapSet.add(chapTitle)) {
						// Build Chapter Lesson  
						
						String lessonURL = chapter_lesson_url + "?" +
											"book=" + textCode + "&" +
											"chapter=" + chapTitle;						
						
						// Only lesson pages receive _relative; section and index pages use the
						// overload without depth rewriting.
						createStaticContent(lessonURL, 
									file.getCanonicalPath()+"/chapter_" + chapTitle + "_lesson.html",_relative);		
					}
					
			        // Build section page
					secTitle = rs.getString("SECTION");					
					// Only the title is URL-encoded; name, book, chapter and section go into the
					// query string as they are.
					String url = section_url + 
							"?name=" + gtName + 
							"&book=" + textCode +
							"&chapter=" + chapTitle + 
							"&section=" + secTitle + 
							"&title=" + URLEncoder.encode(bookTitle);
							
					// For example, chapter 3 section 2 is written as section_3_2.html inside the
					// book directory.
					String sectionFile = file.getCanonicalPath()+"/section_" + chapTitle + "_" + secTitle + ".html";

			
					// create section page		
					createStaticContent(url,sectionFile );		
				}
				
				// From here on, output points to the book's own directory, so the index files land
				// beside the section pages.
				output= file.getCanonicalPath();
				
				// create book index.html
				createStaticContent(book_url+"?book=" + textCode + "&title="+ URLEncoder.encode(bookTitle), 	
						output+"/index.html");			
				
				// create book toc popup
				createStaticContent(bookTocPopup_url+"?book=" + textCode + "&title="+ URLEncoder.encode(bookTitle), 	
						output+"/index_toc_popup.html");					
			}

			_logger.info("Book Writer complete");
			
		} catch (Exception e) {
			// Any exception stops processing of the remaining books and is posted to SbLogger
			// instead of being thrown.
			SbLogger.postMessage("Error writing generic textbook", "error", e);
		} finally {
			// Only the connection is handed over for release.
			SqlUtilities.releaseResources(null, null, connection);
		}
	}
	
	/** Write content from server to file name
	 *  
	 * @param url
	 * @param fileName
	 * @throws Exception
	 */
	public static void createStaticContent(String url, 
			String fileName) throws Exception {
		// Passing null for rel skips the depth rewrite.
		createStaticContent(url,fileName, null);
	}
	
	/** Use rel to reset depth from relative URLs, ie. css, js
	 * 
	 * @param url
	 * @param fileName
	 * @param rel If not null, reset all URLs with depth
	 * @throws Exception
	 */
	public static void createStaticContent(String url, 
			String fileName, String rel) throws Exception {
		System.out.println("+++ Writing static content: " + fileName + " from URL: " + url);
		
		LoggerFactory.getLogger(BookWriter.class).info("Writing static content: " + fileName + " from URL: " + url, "");
		SbFile sbFile = new SbFile(fileName);
		
		
		LoggerFactory.getLogger(BookWriter.class).debug("Retrieving:  " + url);
		// getFromWebServer returns null when the request fails, and that null is passed on
		// unchanged to the rewrite and to setFileContents.
		String html = getFromWebServer(url);
		LoggerFactory.getLogger(BookWriter.class).debug("complete");
		
		// The rewrite runs only for a non-empty rel.
		if (rel != null && rel.length() > 0)
			html = BelroRiaUtilities.setRelativeDepth(html, rel);
		
		sbFile.setFileContents(html);
		
		sbFile.writeFileOut();			
	}
	
	/** Get content from web server
	 * 
	 * @param url
	 * @return null on error
	 */
	public static String getFromWebServer(String url) {
		Logger logger = Logger.getLogger(BookWriter.class);
		try {
	    	// A new client is built for every call, so no connection state is shared between
	    	// fetches.
	    	HttpClient client = new HttpClient();
	    	GetMethod getMethod = new GetMethod(url);
	    	int result = client.executeMethod(getMethod);
	    	// Only 2xx codes are accepted; for example, both 302 and 404 give null.
	    	if (result < HttpStatus.SC_OK || result >= HttpStatus.SC_MULTIPLE_CHOICES) {
	    		return null;
	    	}
	    	return getMethod.getResponseBodyAsString();
		} catch (Exception e) {
			// Exceptions are logged as warnings and turned into a null result, so callers cannot
			// tell an error status from a network failure.
			logger.warn("Error getting web contents", e);
			return null;
		}
	}
	/** Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
		    // Loads the properties before writeIndex asks them for the data source.
		    BelroRiaProperties.getInstance();
		    
		    // Echoes logger messages to standard output so errors posted by writeIndex appear on
		    // the console.
		    SbLogger.addLogListener(new SbLoggerListenerImpl(null) {
		        public void handleMessageEvent(SbLoggerEvent event) {
		            System.out.println(event.getMessage());
		        }
		    });
		    
        	// Options must be registered before getOption can read them by flag name.
        	SbUtilities.addOptions(args);
            String relative = SbUtilities.getOption(null, "-relative");	
            String textCode = SbUtilities.getOption(null, "-textcode");
			String gt_server = SbUtilities.getOption(null, "-gt_server");
			// The -gt_home value is read but not kept.
			SbUtilities.getOption(null, "-gt_home");
			String output = SbUtilities.getOption(null, "-output");			
			
			BookWriter bw = null;

			// The -textcode value becomes the book-name prefix used in the query.
			bw = new BookWriter(textCode,gt_server,output);
			// Set after construction because the three-argument constructor passes null for
			// relative.
			bw._relative = relative;
			
            bw.writeIndex();

			System.out.print("BookWriter completed!");
			
		} catch (Exception e) {
			SbLogger.postMessage("Error writing generic textbook", "error", e);
		}			
	}
}
