<%@ page contentType="text/html; charset=UTF-8" import="belroria.thinkwell.*" %><%
	// the videos to show, set by VideoNavigatorServlet
	VideoGroup group = (VideoGroup) request.getAttribute("videoGroup");
%>
<html>
<head><title>Belroria: <%= group.getGroupTitle() %></title></head>
<body>
<h1><%= group.getSubject() %></h1>
<h2><%= group.getSectionTitle() %>: <%= group.getGroupTitle() %></h2>
<table>
<tr><th>Video</th><th>Set</th><th>Run time</th><th>Parts</th></tr>
<% for (VideoSet vs : group.getVideoSets()) { %>
<tr><td><%= vs.getTitle() %></td><td><%= vs.getSetNumber() %></td><td><%= vs.getRunTime() %></td><td><%= vs.getVideoParts() %></td></tr>
<% } %>
</table>
</body>
</html>
