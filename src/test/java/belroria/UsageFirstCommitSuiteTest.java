package belroria;

import java.io.File;
import java.sql.Connection;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.io.FileUtils;

import belroria.chart.UsageDataSet;

/**
 * The first commit's own tests (they live in src/main/java) of the usage charts, member stats
 * and tutor templates. Their data: views of member encartaCd in 2006 and this month, read once
 * through a connection (UsageData_Test then reads them from the usage cache), and the tutor
 * templates template_1, template_var_1 and template_var_2.
 */
public class UsageFirstCommitSuiteTest {

	static final String[] TEMPLATES = { "template_1", "template_var_1", "template_var_2" };

	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests: usage, stats, tutor");
		suite.addTestSuite(belroria.chart.UsageData_Test.class);
		suite.addTestSuite(belroria.subscriber.stats.UserStats_Test.class);
		suite.addTestSuite(belroria.tutor.TutorTemplateManager_Test.class);
		// TestSetup runs setUp once before all three classes and tearDown once after them.
		return new TestSetup(suite) {
			@Override
			protected void setUp() throws Exception {
				// tearDown runs first to remove what a run that stopped early left behind, so the
				// inserts do not meet existing rows.
				tearDown();
				JobTestDb.update("INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('useqfc', 'Useq First')",
						"INSERT INTO SOLUTIONS(PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PAGENUMBER, PROBLEMNUMBER)"
								+ " VALUES ('useqfc_1_1_A_1_1', 'useqfc', '1', '1', 'A', 1, '1')",
						"INSERT INTO STATS_SOLUTIONS VALUES ('encartaCd', 'useqfc_1_1_A_1_1', '2006-06-01'), ('encartaCd', 'useqfc_1_1_A_1_1', CURDATE())");
				Connection conn = JobTestDb.connection();
				try {
					// The data set is built once here, after the inserts; per the class comment,
					// UsageData_Test then reads the data from the usage cache rather than through
					// a connection.
					new UsageDataSet("encartaCd", conn);
				} finally {
					conn.close();
				}
				for (String t : TEMPLATES)
					FileUtils.writeStringToFile(templateDir(t).resolve("index.html").toFile(), "<html><body>" + t + "</body></html>", "UTF-8");
			}

			@Override
			protected void tearDown() throws Exception {
				JobTestDb.update("DELETE FROM STATS_SOLUTIONS WHERE userid = 'encartaCd' AND problemindex = 'useqfc_1_1_A_1_1'",
						"DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'useqfc'", "DELETE FROM BOOKINFO WHERE TEXTCODE = 'useqfc'");
				for (String t : TEMPLATES)
					FileUtils.deleteDirectory(templateDir(t).toFile());
				// This removes the member folder that the usage and stats code writes under
				// static/member.
				FileUtils.deleteDirectory(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "static/member/encartaCd"));
			}
		};
	}

	static java.nio.file.Path templateDir(String name) {
		return new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "tutor_templates/" + name).toPath();
	}
}
