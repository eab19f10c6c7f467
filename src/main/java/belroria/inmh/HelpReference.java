/*
 * Holds a range string, the SolutionRange parsed from it, comma-separated keywords and a list of
 * help items. getSolutions turns the range's book, chapters, sections, problem set and problem
 * numbers, plus the keywords, into one parameterised query on SOLUTIONS and returns matching
 * problem indexes in PROBLEMINDEX order. Requested problem numbers are first resolved against the
 * database by a second query that shares the same filter fragments. setRange must succeed before
 * getSolutions; otherwise the null range makes getSolutions log an error and return an empty
 * array.
 */
package belroria.inmh;

import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** Represents an INeedMoreHelp reference: a range of solutions
    that share the same help items.
    
    This object will also provide the lookup of solutions
 *
 */
public class HelpReference {
	private String range;
	/**
	 * Starts as an empty list; setHelpItems replaces the reference, so later addHelpItem calls
	 * modify the caller's list.
	 */
	private List helpItems = new ArrayList();
	private SolutionRange solutionRange;
	private String keyWords; 
	
	public INeedMoreHelpItem [] getHelpItems() {
		return (INeedMoreHelpItem[])helpItems.toArray(new INeedMoreHelpItem[helpItems.size()]);
	}
	public void setHelpItems(List helpItems) {
		this.helpItems = helpItems;
	}
	public void addHelpItem(INeedMoreHelpItem item) {
		this.helpItems.add(item);
	}
	public String getRange() {
		return range;
	}
	/**
	 * If parsing throws, the error is logged and solutionRange keeps its previous value, null the
	 * first time, so range and solutionRange can then disagree.
	 */
	public void setRange(String range) {
		this.range = range;
		try {
			this.solutionRange = new SolutionRange(this.range);
		}
		catch(Exception e) {
			SbLogger.postMessage("Error parsing range", "inmh",e);
		}
	}

	public SolutionRange getSolutionRange() {
		return solutionRange;
	}

	/** Return all solutions that are affected by range and keywords
	 */
	public String[] getSolutions() {
		Connection connection=null;
		try {
		    SbLogger.postMessage("", "inmh");
		    SbLogger.postMessage("Range: " + this.range, "inmh");
		    List chapterParams = new ArrayList();
		    List sectionParams = new ArrayList();
		    List problemSetParams = new ArrayList();
		    List keyWordParams = new ArrayList();
		    List problemParams = new ArrayList();
			// Column values and bound values both have spaces removed before comparing, so
			// "Chapter 1" matches "Chapter1". A null list adds no clause.
			String chapterSQL = ((solutionRange.getChapters()!=null)?" AND replace(CHAPTERTITLE,' ','') IN (" + createInList(solutionRange.getChapters(), chapterParams) + ") ": "");    
			String sectionSQL = ((solutionRange.getSections()!=null)?" AND replace(SECTIONTITLE, ' ', '') IN (" + createInList(solutionRange.getSections(), sectionParams) + ") ": ""); 
			String problemSetSQL = "";
			if(solutionRange.getProblemSet()!=null) {
				// Matched with LIKE, so any % in the problem set value acts as a wildcard.
				problemSetSQL = " AND replace(PROBLEMSET, ' ', '') LIKE ? ";
				problemSetParams.add(solutionRange.getProblemSet().replace(" ", ""));
			}
			String hasKeyWordSQL = (this.keyWords!=null)?"  AND (" + createKeyWordSQL(keyWordParams) + ")":"";
			String problemSQL="";
			// fragmentParams must follow the order the fragments are joined in the lookup query:
			// chapter, section, problem set, keyword.
			if(solutionRange.getProblemNmbers()!=null) {
				List fragmentParams = new ArrayList();
				fragmentParams.addAll(chapterParams);
				fragmentParams.addAll(sectionParams);
				fragmentParams.addAll(problemSetParams);
				fragmentParams.addAll(keyWordParams);
				String pns[] = getProblemNumberRange(chapterSQL, sectionSQL, problemSetSQL, hasKeyWordSQL, fragmentParams, solutionRange.getProblemNmbers());
				if(pns!=null)
					problemSQL = " AND replace(PROBLEMNUMBER,' ','') IN (" + createInList(pns, problemParams) + ")";
				else
					problemSQL = " AND PROBLEMNUMBER IN ('NO_MATCHING_PROBLEMNUMBERS_IN_RANGE')";
			}
			String sql  = "select problemindex from SOLUTIONS where BOOKTITLE = ? " + chapterSQL + sectionSQL + problemSQL + problemSetSQL + hasKeyWordSQL + " ORDER BY PROBLEMINDEX";
			List params = new ArrayList();
			params.add(String.valueOf(solutionRange.getBook()));
			params.addAll(chapterParams);
			params.addAll(sectionParams);
			params.addAll(problemParams);
			params.addAll(problemSetParams);
			params.addAll(keyWordParams);
			SbLogger.postMessage("SQL: " + sql, "inmh");
			// Help item file names are gathered only for the log line.
			INeedMoreHelpItem items[] = this.getHelpItems();
			String itemNames = "";
			for(int i=0;i<items.length;i++) {
				if(i>0)
					itemNames += ",";
				itemNames += items[i].getFile();
			}
			SbLogger.postMessage("Help Items: " + itemNames, "inmh");
			connection = HMConnectionPool.getConnection();
			PreparedStatement ps = prepare(connection, sql, params);
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "");
			SbLogger.postMessage("Returned: " + rs.getTotalRowCount(), "inmh");
			List list = new ArrayList();
			int t = rs.getTotalRowCount();
			// Problem indexes are collected in the query's PROBLEMINDEX order.
			for(int i=0;i<t;i++) {
				String problemIndex = rs.getRow(i).getString("problemindex");
				list.add(problemIndex);
			}
			return (String[])list.toArray(new String[list.size()]);
		}
		catch(Exception e) {
			SbLogger.postMessage("Error getting solutions", "inmh",e);
		}
		finally {
			try { if(connection!=null) connection.close(); } catch(Exception e) {}
		}
		// Reached only after an exception, so a failure and an empty match look the same to
		// callers.
		return new String[0];
	}

	/**
	 * Binds no fragment params, so it fits only fragments without ? placeholders.
	 */
	public String [] getProblemNumberRange(String chapterSQL, String sectionSQL,
			String problemSetSQL, String hasKeyWordSQL, String [] pns) {
		return getProblemNumberRange(chapterSQL, sectionSQL, problemSetSQL, hasKeyWordSQL, new ArrayList(), pns);
	}

	private String [] getProblemNumberRange(String chapterSQL, String sectionSQL,
			String problemSetSQL, String hasKeyWordSQL, List fragmentParams, String [] pns) {
		Connection connection=null;
		try {
			connection = HMConnectionPool.getConnection();
			int ii =1;
			
			String sql = "select PROBLEMNUMBER from SOLUTIONS where BOOKTITLE = ? " + chapterSQL + sectionSQL + problemSetSQL + hasKeyWordSQL + " ORDER BY PROBLEMINDEX";
			
			SbLogger.postMessage("problemnumber lookup: " + sql, "inmh");
			List params = new ArrayList();
			params.add(String.valueOf(solutionRange.getBook()));
			params.addAll(fragmentParams);
			PreparedStatement ps = prepare(connection, sql, params);
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "");
			List list = new ArrayList();
			int t = rs.getTotalRowCount();
			// A database number is kept when getNumberFromString gives it the same value as any
			// requested number. The database spelling is kept, duplicates are dropped, and order
			// follows PROBLEMINDEX.
			for(int i=0;i<t;i++) {
				SbRecordSetRow row = rs.getRow(i);
				String pn = row.getString("problemnumber");
				int pnn = SbUtilities.getNumberFromString(pn);
				int pt = pns.length;
				for(int p=0;p<pt;p++) {
				    int numFromStr = SbUtilities.getNumberFromString(pns[p]);
					if(pnn == numFromStr)
						if(!list.contains(pn))
							list.add(pn);  
				}
			}
			SbLogger.postMessage("problemnumber count: " + list.size(), "inmh");
			// Null signals no match or failure; getSolutions turns it into the no-match clause.
			if(list.size() == 0) {
				SbLogger.postMessage("range error: range specified, but was not located in DB", "inmh");
				return null;
			}
			return (String[])list.toArray(new String[list.size()]);
		}
		catch(Exception se) {
			SbLogger.postMessage(se);
			return null;
		}
		finally {
			try { if(connection!=null) connection.close(); } catch(Exception e) {}
		}
	}

	/**
	 * Each comma-separated keyword becomes one "SOLUTIONXML LIKE ?" test joined with OR, and its
	 * param is wrapped in % on both sides. For example "ring,field" gives two ORed tests with
	 * params [%ring%, %field%].
	 */
	private String createKeyWordSQL(List params) {
		if(this.keyWords==null)
			return "";
		SbStringList lst = new SbStringList(this.keyWords,",");
		String kw[] = lst.getArray();
		String sql = "";
		for(int i=0;i<kw.length;i++) {
			if(i>0)
				sql += " OR ";
			sql += " SOLUTIONXML LIKE ? ";
			params.add("%" + kw[i] + "%");
		}
		return sql;
	}
	
	/**
	 * Emits one ? per value and adds that value, with spaces removed, to params. For example {"1
	 * A","2"} gives "?,?" with params [1A, 2].
	 */
	private String createInList(String nums[], List params) {
		String s="";
		if(nums==null)
			return "";
		for(int i=0;i<nums.length;i++) {
			if(i>0)
				s += ",";
			s += "?";
			params.add(String.valueOf(nums[i]).replace(" ", ""));
		}
		return s;
	}

	/** Prepares sql and binds params to its placeholders in order */
	private PreparedStatement prepare(Connection conn, String sql, List params) throws java.sql.SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i=0;i<params.size();i++)
			ps.setString(i+1, (String)params.get(i));
		return ps;
	}
	public String getKeyWords() {
		return keyWords;
	}
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
}
