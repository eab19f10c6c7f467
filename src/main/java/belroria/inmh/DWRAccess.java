/*
 * Public methods that return plain strings, string arrays or a JSON string built from help items,
 * search-index hits and BOOKINFO rows. Search results are rendered one hit at a time through
 * classpath Velocity templates. The book search builds a parameterised query from optional filters
 * and returns tagged entries in one JSON array. Each call takes its own pooled connection and
 * releases it before returning. The class keeps no fields, so calls share no state.
 */
package belroria.inmh;

import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import org.json.JSONArray;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateClassPathManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.logger.SbLogger;

public class DWRAccess {
	/**
	 * Returns one "file:title" string per help item for the guid. Any failure is logged and yields
	 * an empty array.
	 */
	public String [] getItems(String guid) {
		Connection conn=null;
		try {
			conn = HMConnectionPool.getConnection();
			INeedMoreHelpItem [] hi = INeedMoreHelpManager.getInstance().getHelpItems(conn, "", guid);
			String [] items = new String[hi.length];
			for(int i=0;i<hi.length;i++) {
				items[i] = hi[i].getFile() + ":" + hi[i].getTitle();
			}
			return items;
		}
		catch (Exception e) {
			SbLogger.postMessage(e);
		}
		finally {
			// Runs on both paths, so the pooled connection is handed back even when the lookup
			// throws.
			SqlUtilities.releaseResources(null, null, conn);
		}
		return new String[0];
	}

	/**
	 * Searches the "inmh" index and renders each hit through a template; unlike getItems, a
	 * failure returns null rather than an empty array.
	 */
	public String [] getSearchHits(String searchFor) {
		try {
			Hit [] hit = HMIndexSearcher.getInstance().searchFor("inmh", searchFor);
			String [] ret = new String[hit.length];
			VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager.getInstance();
			Map map = new HashMap();
			// One map is reused, and its "hit" entry is overwritten before each render.
			for(int i=0;i<hit.length;i++) {
				map.put("hit", hit[i]);
				ret[i] = vtm.processTemplate("belroria/resources/velocity/inmh_hits_dwr.vm", map);
			}
			return ret;
		}
		catch(Exception e) {
			SbLogger.postMessage(e);
			return null;
		}
	}

	/** Searches the book index and returns each hit formatted
	 *  through a velocity template
	 */
	public String [] getSearchHitsBooks(String searchFor) {
		try {
		    
	        // Null or empty input returns an empty array without touching the index.
	        if(searchFor==null || searchFor.length()==0)
	            return new String[0];
	        
	        // A trailing wildcard turns a prefix into a search, so "alg" is sent as "alg*".
	        if(searchFor!=null && searchFor.length()>0)
	            searchFor+="*";
	        
			Hit [] hit = HMIndexSearcher.getInstance().searchFor("book", searchFor);
			String [] ret = new String[hit.length];
			VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager.getInstance();
			Map map = new HashMap();
			for(int i=0;i<hit.length;i++) {
			    Hit h = hit[i];
				map.put("hit", h);
				ret[i] = vtm.processTemplate("belroria/resources/velocity/book_hits_dwr.vm", map);
			}
			return ret;
		}
		catch(Exception e) {
			SbLogger.postMessage(e);
			return null;
		}
	}
	

	/**
	 * Any of cat, title, publisher or author that starts with "--" is treated as no filter; only
	 * title may be null, and a null in any other argument throws inside the try, is logged and
	 * yields null.
	 */
	public String getSearchBooks(boolean allData, String cat, String title, String publisher, String author) {
		Connection conn=null;
		try {
			conn = HMConnectionPool.getConnection();
			PreparedStatement stmt=null;

			if(cat.startsWith("--"))
				cat = "";
			if(title==null || title.startsWith("--"))
				title = "";
			if(publisher.startsWith("--"))
				publisher = "";
			if(author.startsWith("--"))
				author = "";
			String sqlFrom = " FROM BOOKINFO ";
			
			List params = new ArrayList();
			// The category is always bound, even as an empty string, and only rows with an
			// imagefile greater than the empty string are kept. Each later filter appends its
			// placeholder and its value together, so placeholder order and params order stay
			// aligned.
			String sqlWhere = " where category = ? AND imagefile > ''";
			params.add(cat);
				
			if(publisher.length()>0) {
				sqlWhere += " and   publisher = ?";
				params.add(publisher);
			}

			if(title.length()>0) {
				sqlWhere += " and   textname = ?";
				params.add(title);
			}
			
			if(author.length()>0) {
				sqlWhere += " and   author = ?";
				params.add(author);
			}

			String sqlOrder = " order by loadorder";

			// For example cat "Math", title "Algebra", publisher "--any", author "" gives "where
			// category = ? AND imagefile > '' and textname = ?" with params [Math, Algebra].
			String sqlTitle = "select distinct textcode, textname, imagefile " + sqlFrom + sqlWhere + sqlOrder;
			stmt = prepare(conn, sqlTitle, params);
			ResultSet rs = stmt.executeQuery();  
			List listTitle = new ArrayList();
			List listData = new ArrayList();

			Map map = new HashMap();
			VelocityTemplateClassPathManager vm = VelocityTemplateClassPathManager.getInstance();

			String titleDivHtml = "";

			
            // Every row renders through the same template, and the pieces are joined into one "T|"
            // entry, which is still added, with empty HTML, when no rows match.
            while(rs.next()) {
				map.put("textcode", rs.getString("textcode"));
				map.put("textname", rs.getString("textname"));
				map.put("imagefile", rs.getString("imagefile"));
				String html = vm.processTemplate("belroria/resources/velocity/book_search_title.vm", map);
				titleDivHtml += html;
			} 
			listData.add("T|" + titleDivHtml);
			
			// When allData is set, the same WHERE clause and params run twice more, adding one
			// "P|" entry per distinct publisher and one "A|" entry per distinct author after the
			// title entry.
			if(allData) {
				String sqlPublisher = "select distinct publisher " + sqlFrom + sqlWhere + sqlOrder;
				stmt = prepare(conn, sqlPublisher, params);
				rs = stmt.executeQuery();
				List listPublishers = new ArrayList();
				while(rs.next()) {
					listData.add("P|" + rs.getString("publisher"));
				}
	
				String sqlAuthor = "select distinct author " + sqlFrom + sqlWhere + sqlOrder;
				stmt = prepare(conn, sqlAuthor, params);
				rs = stmt.executeQuery();
				List listAuthor = new ArrayList();
				while(rs.next()) {
					listData.add("A|" + rs.getString("author"));
				}			
			}
		
			// The result looks like ["T|<html>","P|Pub","A|Author"], and a titles-only call has
			// just the first element.
			JSONArray json = new JSONArray(listData);
			String jsons = json.toString();
			return jsons;
		}
		catch(Exception e) {
			SbLogger.postMessage(e);
			return null;
		}
		finally {
			// If getConnection threw, conn is null, and the resulting exception is swallowed here.
			try { conn.close(); } catch(Exception e) {}
		}		
	}

	/** Prepares sql and binds params to its placeholders in order */
	private PreparedStatement prepare(Connection conn, String sql, List params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i=0;i<params.size();i++)
			ps.setString(i+1, (String)params.get(i));
		return ps;
	}
	
	/**
	 * Title, publisher and author lists in one call.
	 */
	public String getSearchBooksAllData(String cat, String title, String publisher, String author) {
		return this.getSearchBooks(true, cat, title, publisher, author);
	}

	/**
	 * Only the rendered title entry, without publisher or author queries.
	 */
	public String getSearchBooksTitlesOnly(String cat, String title, String publisher, String author) {
		return this.getSearchBooks(false, cat, title, publisher, author);
	}

}
