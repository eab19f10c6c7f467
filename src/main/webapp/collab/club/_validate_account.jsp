<%@ page contentType="text/html" import="belroria.collab.club.CollabClubManager" %><%
	// the link of the club signup mail: marks the account validated
	boolean validated = CollabClubManager.validateAccount(request.getParameter("client_id"));
%><html><body><h3><%= validated ? "Your Belroria club account is validated." : "No such club account." %></h3></body></html>