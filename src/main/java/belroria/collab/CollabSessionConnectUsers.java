/*
 * Builds an HTML snippet listing the clients connected to one collaboration session. The
 * constructor fetches the session from the session manager and turns each client into a row of
 * HTML-escaped name and last-contact label. It renders those rows through the Velocity template in
 * tableHtml, and getHtml returns the stored result. An empty client list or any exception produces
 * a fixed bold message instead of the table.
 */
package belroria.collab;

import belroria.util.VelocityTemplateFromStringManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.util.SbException;

public class CollabSessionConnectUsers {
	
	String connectedUsersHtml;
	/**
	 * Each row handed to this template is a map, so ${client.name} resolves to that map's "name"
	 * entry.
	 */
	String tableHtml = 
		"<table id='connected_users_table'>" +
		"    <thead> " +
		"        <tr><th>Name</th><th>Last contact</th></tr>" +
		"    </thead> " +
		"    <tbody> " +
		"        #foreach( $client in ${clients}) " +
		"            <tr><td>${client.name}</td><td>${client.lastPollInfoLabel}</td></tr> " +
		"        #end" +
		"    </tbody>" +
		"</table>";

	public CollabSessionConnectUsers(int sid) throws SbException {
		try {
			CollabSession session = CollabSessionManager.getInstance().getCollabSession(new Integer(sid));
			Collection<CollabSessionClient> clients = session.getAllClients();
			if(clients.size() == 0)
				this.connectedUsersHtml = "<b>No collaborators are currently connected to this session</b>";
			else {			
				Map<String,Object> data = new HashMap<String,Object>();
				
				List<Map<String,String>> clientRows = new ArrayList<Map<String,String>>();
				for (CollabSessionClient client : clients) {
					Map<String,String> row = new HashMap<String,String>();
					row.put("name", escapeHtml(client.getName()));
					row.put("lastPollInfoLabel", escapeHtml(client.getLastPollInfoLabel()));
					clientRows.add(row);
				}
				data.put("clients", clientRows);
				
				VelocityTemplateFromStringManager vtsm = VelocityTemplateFromStringManager.getInstance();
				this.connectedUsersHtml = vtsm.processTemplate(this.tableHtml, data);
			}
		} catch (Exception ve) {
			// Failures become an error snippet instead of being thrown, and the exception message
			// is escaped like the row values.
			this.connectedUsersHtml = "<b>There was a problem getting connected collaborator: " + escapeHtml(ve.getMessage()) + "</b>";
			ve.printStackTrace();
		}
	}
	
	public String getHtml() {
		return this.connectedUsersHtml;
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null for null input; for
	 * example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(Object value) {
		if (value == null)
			return null;
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
