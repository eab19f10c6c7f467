/*
 * Runs feed and mail tools through ToolTestSupport.tool, which takes a working folder, settings
 * text and a class name with arguments, and returns what the tool prints. Tables a tool reads or
 * rewrites whole are set up in the tests' own database by ownDb and filled with only the rows a
 * test needs, and ownDbSetting points the tool at that database. Input files go into per-test temp
 * folders. Results are checked in the printed text, in written files, and in table contents that
 * query joins with bars and newlines.
 */
package belroria.tools;

import static belroria.tools.ToolTestSupport.OWN_DB;
import static belroria.tools.ToolTestSupport.ownDb;
import static belroria.tools.ToolTestSupport.ownDbSetting;
import static belroria.tools.ToolTestSupport.query;
import static belroria.tools.ToolTestSupport.tool;
import static belroria.tools.ToolTestSupport.update;

import java.io.File;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

import belroria.video.VideoNumberLookupDao;

/**
 * The partner, video and mail feeds, each run as bin/tool runs it, on tables of the tests' own
 * database (the tools read or rewrite whole tables) and on files the tests make.
 */
public class ToolFeedsTest extends TestCase {

	/**
	 * A three-level chain, 91151 above 91152 above 91153, with the top row titled Toolqt Algebra;
	 * both videos below hang under the level-3 row 91153.
	 */
	static final String TOC = "INSERT INTO " + OWN_DB + ".TW_TOC(id, level, subject, parent_id, title) VALUES"
			+ "(91151, 1, 'College Algebra', 0, 'Toolqt Algebra'), (91152, 2, 'College Algebra', 91151, 'Prerequisites'),"
			+ "(91153, 3, 'College Algebra', 91152, 'Real Numbers')";
	/**
	 * Video 19151 is expected in the feed and from the title lookup; the second video, numbered
	 * 151 and titled Old Numbering, must not appear in the video feed.
	 */
	static final String VIDEOS = "INSERT INTO " + OWN_DB + ".TW_VIDEOS(vkey, parent_id, set_number, video_number, title) VALUES"
			+ "(91151, 91153, 1, 19151, 'Properties of Absolute Value'), (91152, 91153, 2, 151, 'Old Numbering')";

	static void index(File dir, String name) throws Exception {
		// create=true makes a new index under dir/name and replaces any existing one.
		IndexWriter w = new IndexWriter(new File(dir, name), new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		for (int i = 1; i <= 2; i++) {
			Document d = new Document();
			d.add(new Field("title", name + " topic " + i, Field.Store.YES, Field.Index.ANALYZED));
			d.add(new Field("name", "/help/" + name + "/topic" + i + ".html", Field.Store.YES, Field.Index.NOT_ANALYZED));
			// Only topic 1 gets keywords, and the feed is expected to print fractions,decimals as
			// fractions/decimals.
			d.add(new Field("keywords", i == 1 ? "fractions,decimals" : "", Field.Store.YES, Field.Index.ANALYZED));
			w.addDocument(d);
		}
		w.close();
	}

	public void testNettrekkerFeedsOfReviewTopicsActivitiesAndVideos() throws Exception {
		File dir = ToolTestSupport.tempDir("nettrekker");
		// Both indexes, inmh and activities, go into idx, where TextIndexDirectory points.
		index(new File(dir, "idx"), "inmh");
		index(new File(dir, "idx"), "activities");
		ownDb("TW_TOC", "TW_VIDEOS");
		update(TOC, VIDEOS);
		// Settings lines are separated by newlines; with BelroRiaHome set to dir, the feed files
		// are read from dir/web/help.
		String out = tool(dir, ownDbSetting() + "\nTextIndexDirectory=" + dir.getAbsolutePath() + "/idx\nBelroRiaHome="
				+ dir.getAbsolutePath(), "belroria.nettrekker.NtSearchIndex");
		assertTrue(out, out.contains("Complete"));
		String inmh = FileUtils.readFileToString(new File(dir, "web/help/nettrekker_inmh.txt"), "UTF-8");
		assertTrue(inmh, inmh.contains("Math Review Topics:\tinmh topic 1\thttp://www.mathtutor.example/help/inmh/topic1.html"));
		assertTrue(inmh, inmh.contains("\tfractions/decimals\t"));
		String activities = FileUtils.readFileToString(new File(dir, "web/help/nettrekker_activities.txt"), "UTF-8");
		assertTrue(activities, activities.contains("MathTutor/activities topic 2 math activity"));
		String video = FileUtils.readFileToString(new File(dir, "web/help/nettrekker_video.txt"), "UTF-8");
		// The path is built from the hyphenated titles of levels 1 and 2 and of the video, without
		// the level-3 title, plus play=0.
		assertTrue(video, video.contains("/video-help/toolqt-algebra/prerequisites/properties-of-absolute-value?play=0"));
		assertFalse(video, video.contains("Old Numbering"));
	}

	public void testVideoNumberOfTitles() throws Exception {
		// VideoNumberLookupDao is given no settings, so this test uses the main database: the
		// OWN_DB prefix is stripped from the inserts, and the rows are deleted first and again in
		// finally.
		update("DELETE FROM TW_TOC WHERE id BETWEEN 91151 AND 91153", "DELETE FROM TW_VIDEOS WHERE vkey IN (91151, 91152)",
				TOC.replace(OWN_DB + ".", ""), VIDEOS.replace(OWN_DB + ".", ""));
		try {
			VideoNumberLookupDao dao = new VideoNumberLookupDao();
			assertEquals(19151, dao.getVideoNumberForTitles("toolqt-algebra", "prerequisites", "properties-of-absolute-value"));
			// An unknown title yields 0 rather than an exception.
			assertEquals(0, dao.getVideoNumberForTitles("toolqt-algebra", "prerequisites", "no-such-video"));
		} finally {
			update("DELETE FROM TW_TOC WHERE id BETWEEN 91151 AND 91153", "DELETE FROM TW_VIDEOS WHERE vkey IN (91151, 91152)");
		}
	}

	public void testUsageReportMailsEachTeacherOfASchool() throws Exception {
		ToolTestSupport.loadBook();
		ownDb("SUBSCRIBERS", "SUBSCRIBERS_SERVICES", "HM_SERVICE", "htc_school", "app_user", "STATS_SOLUTIONS", "SOLUTIONS",
				"BOOKINFO", "EMAIL_CAMPAIGN", "EMAIL_CAMPAIGN_ADDRESSES");
		// Two schools: toolqt_s1 is mapped to 91101, which has two teachers in app_user, and
		// toolqt_s2 to 91102, which has one.
		update("INSERT INTO " + OWN_DB + ".SUBSCRIBERS(id, type, status, date_expire, responsible_email, school_type) VALUES"
				+ "('toolqt_s1', 'ST', 'A', '2099-01-01', 'r1@x.example', 'Tool High'), ('toolqt_s2', 'ST', 'A', '2099-01-01', 'r2@x.example', 'Tool Middle')",
				"INSERT INTO " + OWN_DB + ".htc_school VALUES('toolqt_s1', 91101), ('toolqt_s2', 91102)",
				"INSERT INTO " + OWN_DB + ".app_user VALUES('u1@x.example', 91101), ('u2@x.example', 91101), ('u3@x.example', 91102)",
				"INSERT INTO " + OWN_DB + ".SOLUTIONS SELECT * FROM SOLUTIONS WHERE BOOKTITLE = 'toolqt'",
				"INSERT INTO " + OWN_DB + ".BOOKINFO SELECT * FROM BOOKINFO WHERE TEXTCODE = 'toolqt'",
				"INSERT INTO " + OWN_DB + ".STATS_SOLUTIONS VALUES('toolqt_s1', '" + ToolTestSupport.PID1 + "', CURDATE()),"
						+ "('toolqt_s1', '" + ToolTestSupport.PID3 + "', CURDATE()), ('toolqt_s2', '" + ToolTestSupport.PID1 + "', '2001-01-01')");
		String out = tool(ToolTestSupport.tempDir("usage"), ownDbSetting(), "belroria.htc.UsageReport");
		assertTrue(out, out.contains("Usage reports created"));
		// One mail row per teacher: both teachers of Tool High get the count 2, and the Tool
		// Middle teacher gets the not-yet-using subject.
		assertEquals("u1@x.example|2 Belroria solutions viewed for Tool High\n"
				+ "u2@x.example|2 Belroria solutions viewed for Tool High\n"
				+ "u3@x.example|Students at Tool Middle are not yet using Belroria.com",
				query("SELECT address, email_subject FROM " + OWN_DB + ".EMAIL_CAMPAIGN_ADDRESSES ORDER BY address"));
		// The mail body holds a table cell with the book code and its view count.
		assertTrue(query("SELECT email_text FROM " + OWN_DB + ".EMAIL_CAMPAIGN_ADDRESSES WHERE address = 'u1@x.example'")
				.contains("<td>toolqt</td><td>2</td>"));
	}

	public void testHtcTeacherEmailsAreLoadedFixedAndRemoved() throws Exception {
		ownDb("htc_entered_emails", "htc_email_fix");
		File dir = ToolTestSupport.tempDir("htc");
		// Three lines: a quoted address, a plain one and the invalid bad @@x; addCount 2 and the
		// load log naming [bad @@x] show that the quoted form is accepted and the invalid line is
		// rejected.
		FileUtils.writeStringToFile(new File(dir, "load.txt"), "\"a@school.example\"\nb@school.example\nbad @@x\n", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "remove.txt"), "a@school.example\ngone@school.example\n", "UTF-8");
		update("INSERT INTO " + OWN_DB + ".htc_email_fix(orig_email) VALUES('ok@x.example'), ('bad @@y')");
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.mail.LoadHTCEmails", "load.txt").contains("+++ addCount: 2"));
		assertTrue(FileUtils.readFileToString(new File(dir, "htc-emails-load.log"), "UTF-8").contains("[bad @@x]"));
		// fix counts one bad address; the second column gets a copy of the bad value, and the
		// valid row keeps null there.
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.mail.FixHTCEmails", "fix").contains("+++ badCount: 1"));
		assertEquals("bad @@y|bad @@y\nok@x.example|null", query("SELECT * FROM " + OWN_DB + ".htc_email_fix ORDER BY orig_email"));
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.mail.FixHTCEmails", "remove", "remove.txt").contains("not found in htc_entered_emails: gone@school.example"));
		assertEquals("b@school.example", query("SELECT teacher_email FROM " + OWN_DB + ".htc_entered_emails"));
	}

	public void testSubscriberEmailsOfAListAreMarked() throws Exception {
		ownDb("SUBSCRIBERS");
		File dir = ToolTestSupport.tempDir("mark");
		FileUtils.writeStringToFile(new File(dir, "mark.txt"), "st1@x.example\nnone@x.example\n", "UTF-8");
		update("INSERT INTO " + OWN_DB + ".SUBSCRIBERS(id, student_email) VALUES('toolqt_m1', 'st1@x.example'), ('toolqt_m2', 'st2@x.example')");
		// Marking appends XXXXX to each listed address that matches a subscriber; the second list
		// entry matches no row, so the count is 1 and the other subscriber is untouched.
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.mail.FixSubscriberEmails", "mark", "mark.txt").contains("+++ count: 1"));
		assertEquals("st1@x.exampleXXXXX\nst2@x.example", query("SELECT student_email FROM " + OWN_DB + ".SUBSCRIBERS ORDER BY id"));
	}

	public void testBulkEmailCampaignOfTheHtcTeachers() throws Exception {
		ownDb("EMAIL_CAMPAIGN", "EMAIL_CAMPAIGN_ADDRESSES", "EMAIL_TEMPLATES", "htc_mail_junk");
		File dir = ToolTestSupport.tempDir("bulk");
		update("INSERT INTO " + OWN_DB + ".htc_mail_junk VALUES('t1@school.example'), ('t2@school.example')");
		// Without the htc_22_jan_09 template, the creator does not reach Complete!; once the
		// template is inserted, each junk address gets one row with $$TEACHER_EMAIL$$ replaced in
		// subject and text, and is_sent 0.
		assertFalse(tool(dir, ownDbSetting(), "belroria.util.BulkEmailCreator").contains("Complete!"));
		update("INSERT INTO " + OWN_DB + ".EMAIL_TEMPLATES VALUES('htc_22_jan_09', 'News for $$TEACHER_EMAIL$$', 'Dear $$TEACHER_EMAIL$$')");
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.BulkEmailCreator").contains("Complete!"));
		assertEquals("t1@school.example|News for t1@school.example|Dear t1@school.example|0\n"
				+ "t2@school.example|News for t2@school.example|Dear t2@school.example|0",
				query("SELECT address, email_subject, email_text, is_sent FROM " + OWN_DB + ".EMAIL_CAMPAIGN_ADDRESSES ORDER BY address"));
	}
}
