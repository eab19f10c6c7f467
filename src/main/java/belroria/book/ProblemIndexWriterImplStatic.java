/*
 * Builds book index HTML from a single Velocity template, loaded once from the web base directory,
 * that defaults to the direct-link book index. getProblemIndex and getProblemPages both fill one
 * shared context and merge that same template, so the template receives pageNumber in either case.
 * For the index, the non-JavaScript path is derived from the chapter and section of the first
 * problem, or from the book title when there are no problem sets.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;

import java.io.File;
import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

/** generate the problem sets html using velocity
 * uses static bookindex mechanism
 * 
 */
public class ProblemIndexWriterImplStatic implements ProblemIndexWriter {
	
	VelocityEngine _velEngine;
	VelocityContext _velContext;
	/**
	 * Only _bookPagesTemplate is assigned, and both methods merge it.
	 */
	Template _bookTemplate;
	Template _bookPagesTemplate;
	
	/**
	 * The path is relative to the web base that is set as the file loader path.
	 */
	static final String DEFAULT_TEMPLATE = "bookindex/bookindex_direct_link.html";

	/**
	 * Constructor must initialize the velocity templates
	 * 
	 * @throws BelroRiaException
	 */
	public ProblemIndexWriterImplStatic() throws BelroRiaException {
		this(DEFAULT_TEMPLATE);
	}
	
	/**
	 * The named template must exist under the web base, or construction fails with a
	 * BelroRiaException.
	 */
	public ProblemIndexWriterImplStatic(String templateName) throws BelroRiaException {
		try {
			_velEngine = new VelocityEngine();
			// Loop counters start at 0 in the templates.
			_velEngine.setProperty("directive.foreach.counter.initial.value",
					new Integer(0));
			String velocityLoadDir = BelroRiaProperties.getInstance()
					.getBelroRiaWebBase();

			SbLogger.postMessage("Using '" + velocityLoadDir
					+ "' for velocity templates", "velocity");

			_velEngine
					.setProperty("file.resource.loader.class",
							"org.apache.velocity.runtime.resource.loader.FileResourceLoader");
			_velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
			_velEngine.init();

			_bookPagesTemplate = _velEngine.getTemplate(templateName);
			_velContext = new VelocityContext();
		} catch (Exception e) {
			throw new BelroRiaException(e,
					"Could not initialize velocity template reader");
		}

	}

	@Override
	public void close() {
		try {
			_velEngine = null;
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public String getProblemIndex(String tutorIndexName, String divNames[],
			BookInfo book, 
			belroria.BelroRiaProblemSet probSets[], 
			int pageNumber, 
			int pageMin,
			int pageMax,
			String category) throws BelroRiaException {
		try {
			HelpManager hm = HelpManager.getBookIndexHelp();
			HelpGroup group = hm.getGroupOrDefault(book.getTextCode());
			String helpHtml = null;
			if (group != null)
				helpHtml = group.getHtml();

			String nonJsIndex = null;
			String url = null;
			// The URL comes from the first problem of the first set. For example, chapter "3" and
			// section "2" give textcode/section_3_2.html. A first set with no problems throws
			// here, and the catch wraps the error.
			if(probSets != null && probSets.length > 0) {	
	            String chap = probSets[0].getProblems()[0].getChapter();
		        String sect = probSets[0].getProblems()[0].getSection();
		        url = book.getTextCode() + "/section_"+chap+"_"+sect+".html";
			}
			else {
			    // With no problem sets, the book title is used as the seed for the GUID instead.
			    url = book.getTitle();
			}

			url = BelroRiaUtilities.makeGUID(url).toLowerCase();
			// The GUID-derived name is resolved as a canonical path under the non-JavaScript index
			// directory.
			nonJsIndex = new File(BelroRiaProperties.getInstance().getStaticBookIndexesNonJsDir(),url).getCanonicalPath();

			VelocityContext ctx = _velContext;

			ctx.put("divNames", divNames);
			ctx.put("book", book);
			ctx.put("category", category);
			ctx.put("probSets", probSets);
			// A null probSets array passes the check above but throws here, and the catch reports
			// it as a BelroRiaException.
			ctx.put("noProblems", new Boolean(probSets.length == 0));
			ctx.put("pageMin", new Integer(pageMin));
			ctx.put("pageMax", new Integer(pageMax));
			ctx.put("pageDefault", new Integer(pageNumber));
			ctx.put("isControlled", new Boolean(book.isControlled()));
			ctx.put("hasSpanish", new Boolean(book.hasFeature("Spanish")));
			ctx.put("helpHtml", helpHtml);
			// pageNumber is set as well as pageDefault, so the same template can also serve
			// getProblemPages.
			ctx.put("pageNumber", new Integer(pageNumber));   // static version

			ctx.put("nonJsIndex", nonJsIndex);

			StringWriter velWriter = new StringWriter();
			_bookPagesTemplate.merge(ctx, velWriter);
			String templateString = velWriter.toString();

			return templateString;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error while getting problem index from Velocity");
		}

	}

	@Override
	public String getProblemPages(BookInfo book, BelroRiaProblemSet[] probSets, int pageNumber) throws BelroRiaException {
		try {
			
			// The context is shared, so keys from an earlier getProblemIndex call, such as
			// divNames and helpHtml, are still present during this merge.
			VelocityContext ctx = _velContext;

			ctx.put("book", book);
			ctx.put("probSets", probSets);
			ctx.put("noProblems", new Boolean(probSets.length == 0));
			ctx.put("pageNumber", new Integer(pageNumber));

			StringWriter velWriter = new StringWriter();
			_bookPagesTemplate.merge(ctx, velWriter);

			String templateString = velWriter.toString();

			return templateString;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error while getting problem pages from Velocity");
		}
	}

}
