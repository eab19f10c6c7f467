/*
 * Smoke test that builds the resource list for one sample solution and checks that rendering
 * returns a non-null string; it needs the configured data source and template.
 */
package belroria.keyword;

import belroria.SolutionManager;

import junit.framework.TestCase;

public class ResourceListWriter_Test extends TestCase {

	public void testGetResourceListHtm2l() throws Exception {
		ResourceListWriter listWriter = new ResourceListWriter(SolutionManager.getSolution("samples_1_1_SampleExercises_Algebra-Sample_1"));
		assertNotNull(listWriter);
		String html = listWriter.getHtml();
		assertNotNull(html);
	}
	
}
