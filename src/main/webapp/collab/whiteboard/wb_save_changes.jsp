<%@ page contentType="text/plain" import="belroria.whiteboard.WhiteBoardManager,org.apache.commons.io.IOUtils" %><%
	// saves one whiteboard command (the POST body is its data); answers the new whiteboard_id
	String data = IOUtils.toString(request.getReader());
	out.print(WhiteBoardManager.getInstance().saveWhiteBoardData(request.getParameter("client_id"),
			Integer.parseInt(request.getParameter("sid")), request.getParameter("command"), data));
%>