/*
 * Builds the HTML list of help resources for one problem. getHtml takes a pooled connection and
 * fetches the help items for a GUID through INeedMoreHelpManager, then groups them into resource
 * types. It renders that grouped list through a Velocity template, where the list is the only
 * model entry. Any failure is logged and returns an empty string instead of an exception.
 */
package belroria.inmh.writer;

import belroria.inmh.INeedMoreHelpManager;
import belroria.inmh.INeedMoreHelpResourceType;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateClassPathManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.logger.SbLogger;

public class INeedMoreHelpResourceListWriter {
	public static final String INMH_LIST_FILE = "inmh_list.json";
	/**
	 * 
	 * 
	 * This writer uses the Resources data returned from the I Need More Help
	 * View to create a table(html) of resource entries, which is written out
	 * to a json file.
	 */

	String template = "belroria/inmh/writer/solution_inmh_resources.vm";
	/**
	 * Each getHtml call overwrites this field, so it holds the grouped list from the most recent
	 * lookup.
	 */
	List<INeedMoreHelpResourceType> resourceTypes = new ArrayList<INeedMoreHelpResourceType>();
	
	public INeedMoreHelpResourceListWriter() throws Exception {
	}

	public String getHtml(String guid) {
		try {
			Connection conn = null;
			
			try {
				conn = HMConnectionPool.getConnection();
				resourceTypes = INeedMoreHelpManager
						.mapResourcesIntoTypes(INeedMoreHelpManager
								.getInstance().getHelpItems(conn, "",
										guid));
			} finally {
				// Runs whether or not the lookup threw, so the connection is released on both
				// paths.
				SqlUtilities.releaseResources(null, null, conn);
				
			}

			Map<String, List<INeedMoreHelpResourceType>> mapData = new HashMap<String, List<INeedMoreHelpResourceType>>();
			// The template refers to the list by this key, so renaming it means changing the
			// template too.
			mapData.put("resourceTypes", resourceTypes);

			String html = VelocityTemplateClassPathManager.getInstance()
					.processTemplate(template, mapData);

			return html;
		} catch (Exception e) {
			SbLogger.postMessage("Error getting html from template", "error", e);
			return "";
		}
	}

}
