/*
 * Copies one stored solution to a new problem ID. copySolution loads the source solution to find
 * its image directory, then reads the solution XML and optional tutor definition from the
 * database. It rewrites the XML's identification element so that it names the destination book,
 * chapter, section, set, problem number and page, then passes the result and the images to the
 * loader. doTest adapts this to a tester frame by splitting a "source:destination" string.
 */
package belroria.concordance;

import belroria.BelroRiaDatabaseLoader;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.solution.Solution;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sb.client.SbTesterFrameGeneric;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbTestImpl;

/** For a given solution, copy the solution XML, dynamic info, and images
 * 
 * Use SbTesterFrameGeneric like this:
 * 
 *     String source = "CANDS101_6_1_Exercises_26_85";
 *     String dest = "TEST_X_1_1_1";
 *     SbTesterFrameGeneric fx = new SbTesterFrameGeneric(source + ":" + dest);
 *     fx.doTest(new SolutionCopier());
 * 
 *
 */
public class SolutionCopier implements SbTestImpl {
	
	
	/**
	 * The left join keeps a solution that has no SOLUTION_DYNAMIC row, and tutor_define then reads
	 * as null and is passed on as null.
	 */
	String _sql = "select s.problemindex, s.solutionxml, d.tutor_define "  +
			" from " +
			"  SOLUTIONS s " +
			" left join SOLUTION_DYNAMIC d on d.pid = s.problemindex " +
			" where s.problemindex = ?";
	PreparedStatement _prepStat;
	
	public SolutionCopier() throws Exception {
	
	}
	
	BelroRiaDatabaseLoader _loader = new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(), true);
	
	public void copySolution(Connection conn, String sourceID, String destination) throws BelroRiaException  {
		try {
			Solution sourceSolution = SolutionManager.getSolution(sourceID);
			
			// The image directory is built from the source solution's ID, so the copy is loaded
			// with the source's images.
			String path = BelroRiaProperties.getInstance().getBelroRiaWebBase() + sourceSolution.getID().getSolutionPath_DirOnly("solutions");
			
			File imageDir = new File(path);
			
			// Prepared on the first call and kept for every later call, so the statement stays
			// bound to the connection passed first.
			if(_prepStat==null)
				_prepStat = conn.prepareStatement(_sql);
			
			_prepStat.setString(1,  sourceID);
			
			ResultSet rs = _prepStat.executeQuery();
			// Only the first matching row is read. No row means the source ID is unknown, and the
			// catch below wraps that exception again.
			if(!rs.next())
				throw new BelroRiaException("Solution not found");
				
			String sourceXML = (String) rs.getObject("solutionxml");
			String sourceDefine = rs.getString("tutor_define");

			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(sourceXML));
			
			ProblemID pi = new ProblemID(destination);
			// Expects root, then problem, then identification. JDOM's getChild returns null for a
			// missing child, so the resulting exception is wrapped by the catch below.
			Element eleId = doc.getRootElement().getChild("problem").getChild("identification");
			eleId.setAttribute("book", pi.getBook());
			eleId.setAttribute("chapter", pi.getChapter());
			eleId.setAttribute("section", pi.getSection());
			eleId.setAttribute("set", pi.getSet());
			eleId.setAttribute("problemnumber", pi.getProblemNumber());
			eleId.setAttribute("page", Integer.toString(pi.getPage()));
		

			Format format = org.jdom.output.Format.getPrettyFormat();
			XMLOutputter outp = new XMLOutputter(format);
			String xmlDestination = outp.outputString(doc);

			_loader.addSolution(conn, destination, imageDir, xmlDestination, sourceDefine);
		} catch(Exception e) {
			throw new BelroRiaException(e, "Error copying solution: " + e.getMessage());
		}
	}
	
	
	public static void main(String[] args) {
		try {
			SbTesterFrameGeneric tester = new SbTesterFrameGeneric("CANDS201_7_9_Exercises_11_371:TEST_1_11_Test_11_371");
			tester.doTest(new SolutionCopier());
		} catch(Exception e) {
			SbMessage.showMessageBox(e, "Error");
		}
		
	}
	

	@Override
	public void doTest(Object context, String sourceAndDest) throws SbException {
		// Expects exactly one colon, as in "A:B" giving source A and destination B. Without a
		// colon, parts[1] does not exist and an ArrayIndexOutOfBoundsException escapes.
		String[] parts = sourceAndDest.split(":");
		
		copySolution(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
				parts[0],
				parts[1]);
	}

}
