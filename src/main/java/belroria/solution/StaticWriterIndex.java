/*
 * Builds an index page for one fixed book and chapter. It queries the problem indexes from
 * SOLUTIONS, wraps each in a ProblemID, renders static_writer_index.vm with the list under
 * "solutions", and writes the result to /temp/solution_index.html.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.VelocityTemplateClassPathManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbFile;

/** Create the 'solution_index.html' page, using static_writer_index.vm velocity template.
 */

public class StaticWriterIndex {

	public static void main(String[] args) {
		try {
			// The order is on the text columns without casts, so section "10" sorts before section
			// "2".
			String sql = "select problemindex from SOLUTIONS where booktitle = 'lhprecalc07' and chaptertitle = '1' ORDER BY sectiontitle, problemnumber";
			SbRecordSet rs = BelroRiaProperties.getInstance()
					.getDataSourceObject().getSbDBConnection()
					.createRecordSet("", sql);

			List<ProblemID> listIndex = new ArrayList();
			for(int i=0,t=rs.getTotalRowCount();i<t;i++) {
				SbRecordSetRow r = rs.getRow(i);				
				listIndex.add(new ProblemID(r.getString("problemindex")));
			}
			Map map = new HashMap();
			map.put("solutions", listIndex);
			String indexFile = VelocityTemplateClassPathManager
					.getInstance().processTemplate(
							"belroria/resources/velocity/static_writer_index.vm",
							map);
			SbFile fileOut = new SbFile("/temp/solution_index.html");
			fileOut.setFileContents(indexFile);			
			fileOut.writeFileOut();
			
		} catch (Exception e) {
			// Any failure is only printed, and no file is written if it happens before
			// writeFileOut.
			e.printStackTrace();
		}
	}
}
