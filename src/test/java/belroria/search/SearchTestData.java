/*
 * Creates and removes the srchqt fixture shared by the search, inmh and keyword job tests. The
 * fixture includes database rows for books, categories, a video tree and three solutions, plus
 * HTML pages written under the web base. load always calls remove first, and remove deletes by the
 * srchqt prefix, by the 98000 to 98999 id range and by whole web directories. The remaining
 * helpers give the tests SQL access through JobTestDb and a DWR call over HTTP through TestWebApp.
 */
package belroria.search;

import belroria.JobTestDb;

import belroria.BelroRiaProperties;
import belroria.TestWebApp;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;

/**
 * The input of the search, inmh, keyword and nettrekker job tests (prefix srchqt): three books,
 * three solutions of book srchqta, videos, help pages,
 * site pages and an activities page in the web tree; and a DWR call over HTTP as the browser's
 * DWR script makes it.
 */
public class SearchTestData {

	/**
	 * The underscore-separated fields of each id match the book, chapter, section, set, number and
	 * page given to solution and SOL.
	 */
	public static final String PID1 = "srchqta_1_1_1_1_10", PID2 = "srchqta_1_2_1_2_12";

	static final File WEB = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
	/**
	 * remove deletes these trees under WEB, which covers every page written by load and by the
	 * tests.
	 */
	static final String[] WEB_DIRS = { "belroria_help/srchqt", "srchqt", "learning_activities/srchqt", "static/solutions/srchqta" };

	/**
	 * Takes five values in order: section, problem number, page, statement and the step units.
	 */
	static final String SOL = "<hmsl><problem><identification book='srchqta' chapter='1' section='%s' set='1' problemnumber='%s' page='%s'/>"
			+ "<statement>%s</statement>%s</problem></hmsl>";

	public static void load() throws Exception {
		// Clearing first lets load run twice in a row without duplicate-key inserts.
		remove();
		// srchqtx has LOADORDER 0, the book the search tests expect to stay out of the book index.
		// Videos 98002 and 98003 repeat set 2 video 98102, and 98004 is offline.
		update("INSERT INTO BOOKINFO(TEXTCODE,TEXTNAME,AUTHOR,PUBLISHER,ISBN,IMAGEFILE,category,LOADORDER,solutions_have_statement) VALUES"
				+ "('srchqta','Srchqt Algebra Course','Ann Author','Srchqt Press','1','/a.jpg','srchqt Cat',1,1),"
				+ "('srchqtg','Srchqt Plane Geometry','Ann Author','Srchqt Press','2','/g.jpg','srchqt Cat',2,0),"
				+ "('srchqtx','Srchqt Hidden Algebra','Ann Author','Srchqt Press','3','/x.jpg','srchqt Cat',0,0)",
				"INSERT INTO CATEGORIES(category) VALUES('srchqt Algebra')",
				"INSERT INTO TW_TOC(id,level,subject,parent_id,title,hm_subject) VALUES(98001,1,'Algebra 1',0,'Srchqt Linear Equations','srchqt Algebra')",
				"INSERT INTO TW_VIDEOS(vkey,parent_id,set_number,video_number,title,runtime,online) VALUES"
				+ "(98001,98001,1,98101,'Solving linear equations','5:10',1),(98002,98001,2,98102,'Quokka linear equations','4:00',1),"
				+ "(98003,98001,2,98102,'Quokka linear equations again','4:00',1),(98004,98001,3,98103,'Offline linear video','1:00',0),"
				+ "(98005,98001,4,10987,'Slope in three digits','2:00',1)");
		// PID1 and PID2 each have three step units, while the third solution has one, so it stays
		// out of the solutions index that SearchJobsTest checks.
		solution(PID1, "1", "1", String.format(SOL, "1", "1", "10", "Use the order of operations on 3 + 4 times 2",
				"<stepunit><hint>Multiply before you add.</hint></stepunit><stepunit><step>4 times 2 = 8</step></stepunit><stepunit><step>11</step></stepunit>"));
		solution(PID2, "2", "2", String.format(SOL, "2", "2", "12", "Find the slope of the line through (1,2) and (3,6)",
				"<stepunit><hint>Rise over run.</hint></stepunit><stepunit><step>rise 4, run 2</step></stepunit><stepunit><step>slope 2</step></stepunit>"));
		solution("srchqta_1_2_1_3_12", "2", "3", String.format(SOL, "2", "3", "12", "Find the hypotenuse of a kangaroo triangle",
				"<stepunit><step>5</step></stepunit>"));
		page("belroria_help/srchqt/order.html", "Order of Operations", "<div id='hm_content'><h1>Order of Operations</h1>\nMultiply before you add.</div>");
		page("belroria_help/srchqt/slope.html", "Slope of a Line", "<div id='hm_content'><h1>Slope of a Line</h1>\nThe slope is rise over run.</div>");
		// about.html puts its heading before hm_content, whereas noheading.html has none, which is
		// why yakfur finds no page.
		page("srchqt/about.html", "About zebrafish", "<h1>About zebrafish</h1><div id='hm_content'>All about the zebrafish tutor.</div>");
		page("srchqt/noheading.html", "No heading yakfur", "<div id='hm_content'>yakfur without a heading</div>");
		// The javascript link passes movie, title and description, which the indexer turns into an
		// activity URL with movie=/swf/pizza.swf and the title encoded.
		page("learning_activities/srchqt/games.html", "Games", "<h1>Games</h1><div id='hm_content'>"
				+ "<a href=\"javascript:showFlashMovie('/swf/pizza.swf','Fraction Pizza','Adding fractions')\">Pizza</a></div>");
	}

	public static void remove() throws Exception {
		// The id ranges cover both load's rows and the extra resources 98100 to 98139 that
		// KeywordJobsTest inserts.
		update("DELETE FROM SOLUTIONS WHERE BOOKTITLE LIKE 'srchqt%'", "DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE 'srchqt%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE LIKE 'srchqt%'", "DELETE FROM CATEGORIES WHERE category LIKE 'srchqt%'",
				"DELETE FROM TW_TOC WHERE id BETWEEN 98000 AND 98999", "DELETE FROM TW_VIDEOS WHERE vkey BETWEEN 98000 AND 98999",
				"DELETE FROM inmh_map WHERE guid LIKE 'srchqt%' OR file LIKE 'srchqt/%'", "DELETE FROM inmh_range_map WHERE `range` LIKE 'srchqt%'",
				"DELETE FROM inmh_range WHERE textcode LIKE 'srchqt%'", "DELETE FROM inmh_link WHERE file LIKE 'srchqt/%'",
				"DELETE FROM RESOURCE_KEYWORDS WHERE resource_id BETWEEN 98000 AND 98999",
				"DELETE FROM SOLUTION_RESOURCES WHERE problemindex LIKE 'srchqt%'");
		for (String dir : WEB_DIRS)
			FileUtils.deleteDirectory(new File(WEB, dir));
	}

	/** a solution row as BelroRiaDatabaseLoader stores it */
	static void solution(String pid, String section, String number, String xml) throws Exception {
		// The XML has quotes in it, so it goes in as a bound parameter. PAGENUMBER is left unset
		// here, and the page appears only inside the XML.
		Connection conn = connection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO SOLUTIONS(PROBLEMINDEX,BOOKTITLE,CHAPTERTITLE,SECTIONTITLE,PROBLEMSET,PROBLEMNUMBER,SOLUTIONXML)"
					+ " VALUES(?,'srchqta','1',?,'1',?,?)");
			ps.setString(1, pid);
			ps.setString(2, section);
			ps.setString(3, number);
			ps.setString(4, xml);
			ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	static void page(String path, String title, String body) throws Exception {
		// The title goes in head/title, which the search pages show as a page's name.
		write(new File(WEB, path), "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	public static void write(File file, String text) throws Exception {
		// FileUtils creates any missing parent directories, so callers need not create them.
		FileUtils.writeStringToFile(file, text, "UTF-8");
	}

	public static Connection connection() throws Exception {
		return JobTestDb.connection();
	}

	public static void update(String... sqls) throws Exception {
		JobTestDb.update(sqls);
	}

	/** First column of the rows, joined by '|' */
	public static String query(String sql) throws Exception {
		// No rows gives an empty string, and a SQL NULL is appended as the text null.
		Connection conn = connection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(sb.length() > 0 ? "|" : "").append(rs.getString(1));
			return sb.toString();
		} finally {
			conn.close();
		}
	}

	/** The answer of a DWR call with string parameters, POSTed to the web app as DWR's script does */
	public static String dwr(String script, String method, String... params) throws Exception {
		String[] lines = new String[params.length];
		for (int i = 0; i < params.length; i++)
			lines[i] = "c0-param" + i + "=string:" + URLEncoder.encode(params[i], "UTF-8").replace("+", "%20");
		return TestWebApp.dwr(script, method, lines);
	}
}
