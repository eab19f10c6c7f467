/*
 * Builds practice test question lists in which each problem statement is paired with its solution
 * GUID, and generates static practice test HTML pages. The constructors select problem indexes
 * from the SOLUTIONS table, either by book, chapter and number range or by explicit ids. They then
 * load each Solution and rewrite its statement so image references become absolute. The static
 * side, started by main or createStaticFiles, describes each page as a TestPart, requests
 * testsets/testset1.jsp from a server with that part's parameters, and saves the response under
 * the static tests directory.
 */
package belroria.testset;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.solution.SolutionPostProcess;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbUtilities;

public class TestSet {
	/**
	 * Filled in SQL order, by book and then by numeric problem number; getQuestions hands out this
	 * same list, so changes made by callers show here.
	 */
	List<TestSetQuestion> questions = new ArrayList<TestSetQuestion>();
	String textCode;
	/**
	 * Set only by the two-argument constructor; read by writeCahsee and writeTaks11hm.
	 */
	String _server;

	public TestSet(String textCode, String server) throws Exception {
		// Loads every problem numbered 1 to 999999 in any chapter of the book before _server is
		// assigned.
		this(textCode, null, 1, 999999);
		_server = server;
	}

	public TestSet(String textCode, int startPn, int endPn) throws Exception {
		this(textCode, null, startPn, endPn);
	}

	public TestSet(String textCode, String chapter, int startPn, int endPn)
			throws Exception {
		SolutionPostProcess postProcessor = new SolutionPostProcess();
		this.textCode = textCode;
		// A null, empty or literal null chapter becomes the LIKE wildcard %, which matches every
		// chapter. The literal appears when writeTests puts a null chapter into a page URL as the
		// text null.
		chapter = (chapter == null || chapter.length() == 0 || chapter
				.equals("null")) ? "%" : chapter;

		// Casting problemnumber makes both the range and the sort numeric: 10 follows 9, and 21 to
		// 40 selects problems 21 through 40 inclusive. startPn and endPn are ints, so they need no
		// escaping.
		String sql = " select PROBLEMINDEX, cast(problemnumber as unsigned int) as pn FROM SOLUTIONS "
				+ " WHERE booktitle = '"
				+ escapeSql(textCode)
				+ "' "
				+ " and cast(problemnumber as unsigned int) between '"
				+ startPn
				+ "' and '"
				+ endPn
				+ "'"
				+ " and chaptertitle like '"
				+ escapeSql(chapter)
				+ "' ORDER BY booktitle, pn";
		SbRecordSet rs = BelroRiaProperties
				.getInstance()
				.getDataSourceObject()
				.getSbDBConnection()
				.createRecordSet(
						"",
						sql);

		for (int i = 0; i < rs.getTotalRowCount(); i++) {
			// Each row's solution is loaded, and its statement is rewritten so image references
			// are absolute against that solution's image URI; it is then stored with the GUID.
			Solution sol = SolutionManager.getSolution(rs.getRow(i)
					.getString("problemindex"));
			String statement = postProcessor
					.processHTML_SolutionImagesAbsolute(sol.getStatement(),
							sol.getSolutionImagesURI(), null);
			questions.add(new TestSetQuestion(sol.getGUID(), statement));
		}
	}

	/**
	 * Loads only this one problem, with no query; textCode stays null, so toString prints [null].
	 */
	public TestSet(String pid) throws Exception {
		SolutionPostProcess postProcessor = new SolutionPostProcess();
		Solution sol = SolutionManager.getSolution(pid);
		String statement = postProcessor.processHTML_SolutionImagesAbsolute(
				sol.getStatement(), sol.getSolutionImagesURI(), null);
		questions.add(new TestSetQuestion(sol.getGUID(), statement));
	}

	public TestSet(List<String> pidList) throws Exception {
		SolutionPostProcess postProcessor = new SolutionPostProcess();

		// An empty list skips the query and leaves zero questions, since IN () would not be valid
		// SQL.
		if (pidList.size() > 0) {
			String pidInList = "";
			for (String p : pidList) {
				if (pidInList.length() > 0)
					pidInList += ",";
				// Ids a and b give IN ('a','b'); duplicates in the list add no extra rows.
				pidInList += "'" + escapeSql(p) + "'";
			}
			String sql = " select PROBLEMINDEX, cast(problemnumber as unsigned int) as pn FROM SOLUTIONS "
					+ " where problemindex in ("
					+ pidInList
					+ ")"
					+ " ORDER BY booktitle, pn";
			SbRecordSet rs = BelroRiaProperties
					.getInstance()
					.getDataSourceObject()
					.getSbDBConnection()
					.createRecordSet(
							"",
							sql);

			for (int i = 0; i < rs.getTotalRowCount(); i++) {
				Solution sol = SolutionManager.getSolution(rs.getRow(i)
						.getString("problemindex"));
				String statement = postProcessor
						.processHTML_SolutionImagesAbsolute(sol.getStatement(),
								sol.getSolutionImagesURI(), null);
				questions.add(new TestSetQuestion(sol.getGUID(), statement));
			}
		}
	}

	// Escapes a value placed inside a quoted SQL string literal
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled, then quotes, so it's becomes it''s and a\b becomes a\\b, and
		// neither can close the literal early; null is returned as is.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public int getQuestionCount() {
		return questions.size();
	}

	public List<TestSetQuestion> getQuestions() {
		return questions;
	}

	public String toString() {
		return "TestSet: [" + textCode + "]: " + getQuestionCount()
				+ " questions";
	}
	
	/**
	 * Requests four pages covering problem numbers in runs of 20, plus one page covering 1 to 80,
	 * from _server.
	 */
	private void writeCahsee() {
		try {
		
			TestPart tps[] = new TestPart[] { 
					new TestPart("cahseehm", null, 1, 20, "cahseehm-part1.html", "CAHSEE Practice Test"), 
					new TestPart("cahseehm", null, 21, 40, "cahseehm-part2.html", "CAHSEE Practice Test"), 
					new TestPart("cahseehm", null, 41, 60, "cahseehm-part3.html", "CAHSEE Practice Test"), 
					new TestPart("cahseehm", null, 61, 80, "cahseehm-part4.html", "CAHSEE Practice Test"), 
					new TestPart("cahseehm", null, 1, 80, "cahseehm-all.html", "CAHSEE Practice Test") };
			
			writeTests(tps, _server);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same layout for taks11hm: three pages of 20 problem numbers each and one page covering 1 to
	 * 60.
	 */
	private void writeTaks11hm() {
		try {
		
			TestPart tps[] = new TestPart[] { 
					new TestPart("taks11hm", null, 1, 20, "taks11hm-part1.html", "TAKS Practice Test"), 
					new TestPart("taks11hm", null, 21, 40, "taks11hm-part2.html", "TAKS Practice Test"), 
					new TestPart("taks11hm", null, 41, 60, "taks11hm-part3.html", "TAKS Practice Test"), 
					new TestPart("taks11hm", null, 1, 60, "taks11hm-all.html", "TAKS Practice Test") };
			
			writeTests(tps, _server);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The chapter value filters by chapter title: three pages come from the Course Test chapter,
	 * then problems 1 to 20 from each chapter titled 1 through 13.
	 */
	private static void writeAlg1Ptest(String textCode, String server) {

		try {
			TestPart tps[] = new TestPart[] {
					new TestPart(textCode, "Course Test", 1, 20, "alg1ptest-part1.html", "Algebra 1 Course Test"), 
					new TestPart(textCode, "Course Test", 21, 40, "alg1ptest-part2.html", "Algebra 1 Course Test"), 
					new TestPart(textCode, "Course Test", 1, 40, "alg1ptest-all.html", "Algebra 1 Course Test"), 
					new TestPart(textCode, "1", 1, 20,  "alg1ptest-chap1.html", "Algebra 1: Solving Linear Equations"),
					new TestPart(textCode, "2", 1, 20,  "alg1ptest-chap2.html", "Algebra 1: Graphing Linear Equations"),
					new TestPart(textCode, "3", 1, 20,  "alg1ptest-chap3.html", "Algebra 1: Proportions"),
					new TestPart(textCode, "4", 1, 20,  "alg1ptest-chap4.html", "Algebra 1: Inequalities and Absolute Value Equations"),
					new TestPart(textCode, "5", 1, 20,  "alg1ptest-chap5.html", "Algebra 1: Solving Linear Systems"),
					new TestPart(textCode, "6", 1, 20,  "alg1ptest-chap6.html", "Algebra 1: Exponents, Polynomials and Factoring"),
					new TestPart(textCode, "7", 1, 20,  "alg1ptest-chap7.html", "Algebra 1: Rational Expressions and Rational Equations"),
					new TestPart(textCode, "8", 1, 20,  "alg1ptest-chap8.html", "Algebra 1: Radical Expressions and Radical Equations"),
					new TestPart(textCode, "9", 1, 20,  "alg1ptest-chap9.html", "Algebra 1: Relations and Functions"),
					new TestPart(textCode, "10", 1, 20,  "alg1ptest-chap10.html", "Algebra 1: Quadratic Equations"),
					new TestPart(textCode, "11", 1, 20,  "alg1ptest-chap11.html", "Algebra 1: Statistics"),
					new TestPart(textCode, "12", 1, 20,  "alg1ptest-chap12.html", "Algebra 1: Geometry"),
					new TestPart(textCode, "13", 1, 20,  "alg1ptest-chap13.html", "Algebra 1: Discrete Mathematics and Probability")
					
					
			 };
			writeTests(tps, server);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null chapter reaches the page as the text null, which the four-argument constructor treats
	 * as the wildcard, so here and in writePreAlgPtest the ranges span all chapters of the book.
	 */
	private static void writeAlg2Ptest(String textCode, String server) {
		try {

			TestPart tps[] = new TestPart[] {
					new TestPart(textCode, null, 1, 20, "alg2ptest-part1.html", "Algebra 2 Course Test"), 
					new TestPart(textCode, null, 21, 40, "alg2ptest-part2.html", "Algebra 2 Course Test"), 
					new TestPart(textCode, null, 1, 40, "alg2ptest-all.html", "Algebra 2 Course Test") };
			writeTests(tps, server);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writePreAlgPtest(String textCode, String server) {
		try {

			TestPart tps[] = new TestPart[] {
					new TestPart(textCode, null, 1, 20, "prealgptest-part1.html", "Pre-Algebra Course Test"), 
					new TestPart(textCode, null, 21, 40, "prealgptest-part2.html", "Pre-Algebra Course Test"), 
					new TestPart(textCode, null, 1, 40, "prealgptest-all.html", "Pre-Algebra Course Test") };
			writeTests(tps, server);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create static pages on web server document root
	 * 
	 * @param testBooks
	 * @throws IOException
	 * @throws SbException
	 */
	private static void writeTests(TestPart[] testBooks, String server)
			throws IOException, SbException {
		// Pages go to the static tests dir under the web base; mkdirs creates any missing
		// directories, and its result is not checked.
		File fileStaticTestsDir = new File(
              BelroRiaProperties.getInstance().getBelroRiaWebBase());
		
		fileStaticTestsDir = new File(fileStaticTestsDir, BelroRiaProperties
				.getInstance().getStaticTestsDir());
		
		fileStaticTestsDir.mkdirs();

		// A malformed server string throws here, before any page is written.
		URL serverUrl = new URL(server);
		LoggerFactory.getLogger(TestSet.class).info(
				"Writing practice tests using server: " + serverUrl);

		for (int i = 0; i < testBooks.length; i++) {
			TestPart tp = testBooks[i];
			LoggerFactory.getLogger(TestSet.class).info(
					"Writing test: " + tp);

			File outFile = new File(fileStaticTestsDir, tp.getFileName());

			// Chapter and title are URL-encoded with the platform default charset, while textCode
			// goes in as is. Course Test becomes Course+Test, and a null chapter or title becomes
			// the text null.
			String chapter = tp.getChapter() != null ? URLEncoder.encode(tp
					.getChapter()) : null;

					String title = tp.getTitle() != null ? URLEncoder.encode(tp
							.getTitle()) : null;
					
					String resource = "/testsets/testset1.jsp?textcode="
							+ tp.getTextCode() + "&startpn=" + tp.getStartPn()
							+ "&endpn=" + tp.getEndPn() + "&chapter=" + chapter
							+ "&title=" + title;

					LoggerFactory.getLogger(TestSet.class).info("resource: " + resource);
					
					// Each part is a separate request that writes its own file; an exception stops
					// the rest of this batch, and the write methods that call here catch it and
					// print it.
					SbUtilities.getResourceFromServerAndWriteToDisk(serverUrl, resource, outFile
							.getCanonicalPath());
		}
	}

	/**
	 * Each batch catches its own errors, so one failing book does not stop the next. The cahseehm
	 * and taks11hm TestSets first load every problem of their book, and an exception there ends
	 * the run early.
	 */
	public static void createStaticFiles(String server) throws Exception {
	  SbLogger.postMessage("Creating testset static files", "testset");
	  
		writeAlg1Ptest("alg1ptests",server);
		writeAlg2Ptest("alg2ptests",server);
		writePreAlgPtest("prealgptests",server);
		
		new TestSet("cahseehm", server).writeCahsee();
		new TestSet("taks11hm", server).writeTaks11hm();
		
		SbLogger.postMessage("Tests created.", "testset");	
	}

	public static void main(String[] args) {
		try {
			// The -server option chooses the server; without it, the built-in local default
			// applies.
			SbUtilities.addOptions(args);
			String server = SbUtilities.getOption("http://localhost:8081",
					"-server");

			createStaticFiles(server);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exit status is always 0, even after an exception.
		System.exit(0);
	}
}
