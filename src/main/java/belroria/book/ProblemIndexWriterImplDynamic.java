/*
 * Builds book index HTML from two Velocity templates that are named by BookIndexProperties and
 * loaded once, in the constructor, from the web base directory. getProblemIndex fills a context
 * with the book, problem sets, page range, help HTML and a non-JavaScript index path, then merges
 * the index template. getProblemPages fills the same context with a link renderer and merges the
 * pages template. Both methods share one context object, so values put by one call remain visible
 * to later merges unless they are overwritten.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.bookindex.BookIndexProperties;
import belroria.bookindex.ProblemLinkImplDirect;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

/** generate the problem sets html using velocity.
 * 
 *  see: getProblemIndex(...)
 * 
 * ProblemIndexWriterImplStatic - used for secondary school index
 * 
 */
public class ProblemIndexWriterImplDynamic implements ProblemIndexWriter {
	
	/**
	 * Engine, context and both templates are set up once, when the object is constructed.
	 */
	VelocityEngine _velEngine;
	VelocityContext _velContext;
	Template _bookTemplate;
	Template _bookPagesTemplate;
	String _solutionTemplate;
	BookIndexProperties _bookIndexProperties;

	/**
	 * Constructor must initialize the velocity templates
	 * 
	 * @throws BelroRiaException
	 */
	public ProblemIndexWriterImplDynamic(BookIndexProperties bookIndexProperties) throws BelroRiaException {
		try {
			// A null argument falls back to default index properties, which is how the factory and
			// the test construct this writer.
			_bookIndexProperties = (bookIndexProperties == null)?new BookIndexProperties():bookIndexProperties;
			
			_velEngine = new VelocityEngine();
			// Velocity's loop counter starts at 0 here, so templates see zero-based indices.
			_velEngine.setProperty("directive.foreach.counter.initial.value",
					new Integer(0));
			String velocityLoadDir = BelroRiaProperties.getInstance()
					.getBelroRiaWebBase();

			SbLogger.postMessage("Using '" + velocityLoadDir
					+ "' for velocity templates", "velocity");

			_velEngine
					.setProperty("file.resource.loader.class",
							"org.apache.velocity.runtime.resource.loader.FileResourceLoader");
			// Template names are resolved relative to the web base directory.
			_velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
			_velEngine.init();

			String bookindex_template = _bookIndexProperties.getTemplateForBookIndex();
			String bookpages_template = _bookIndexProperties.getTemplateForBookIndexPages();
			
			// Both templates must load here, or the constructor fails with a BelroRiaException.
			_bookTemplate = _velEngine.getTemplate(bookindex_template);	

			_bookPagesTemplate = _velEngine.getTemplate(bookpages_template);
			
			_velContext = new VelocityContext();
		} catch (Exception e) {
			throw new BelroRiaException(e,
					"Could not initialize velocity template reader");
		}

	}

	@Override
	public void close() {
		try {
			// Only the engine reference is dropped; templates and context stay referenced.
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
			// Help HTML stays null when no group is returned for the book's text code.
			HelpGroup group = hm.getGroupOrDefault(book.getTextCode());
			String helpHtml = null;
			if (group != null)
				helpHtml = group.getHtml();

			String nonJsIndex = null;
			String url = null;
			url = book.getTextCode() + "/index.html";

			// The index URL is the text code plus "/index.html", passed through makeGUID and
			// lowercased, then appended to the non-JavaScript index directory.
			url = BelroRiaUtilities.makeGUID(url).toLowerCase();
			nonJsIndex = BelroRiaProperties.getInstance()
					.getStaticBookIndexesNonJsDir()
					+ "/" + url;

			// This is the shared context, not a fresh one.
			VelocityContext ctx = _velContext;

			ctx.put("divNames", divNames);
			ctx.put("book", book);
			ctx.put("category", category);
			ctx.put("probSets", probSets);
			// A null probSets array throws here, and the catch below reports it as a
			// BelroRiaException.
			ctx.put("noProblems", new Boolean(probSets.length == 0));
			ctx.put("pageMin", new Integer(pageMin));
			ctx.put("pageMax", new Integer(pageMax));
			ctx.put("pageDefault", new Integer(pageNumber));
			ctx.put("isControlled", new Boolean(book.isControlled()));
			ctx.put("helpHtml", helpHtml);

			ctx.put("nonJsIndex", nonJsIndex);
			ctx.put("hasSpanish", new Boolean(book.hasFeature("Spanish")));

			StringWriter velWriter = new StringWriter();
			_bookTemplate.merge(ctx, velWriter);

			String templateString = velWriter.toString();

			return templateString;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error while getting problem index from Velocity");
		}

	}

	@Override
	public String getProblemPages(BookInfo book, BelroRiaProblemSet[] probSets, int pageNumber) throws BelroRiaException {
		try {
			// The direct link renderer is overridden so that solution links call gotoEmbeddedGUID
			// in the browser with the problem's GUID.
			ProblemLinkImplDirect linkRenderer = new ProblemLinkImplDirect() {
				@Override
				public String getSolutionHref(ProblemID pid) {
					return "javascript:gotoEmbeddedGUID('" + pid.getGUID() + "')";
				}
			};
			
			VelocityContext ctx = _velContext;

			// The renderer stays in the shared context after this call.
			ctx.put("linkRenderer", linkRenderer);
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
