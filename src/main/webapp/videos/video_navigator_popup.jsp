<%@ page contentType="text/html; charset=UTF-8" import="belroria.thinkwell.*" %><%
	// the videos to show in the popup, set by VideoNavigatorServlet with 'play' (the set to play first)
	VideoGroup group = (VideoGroup) request.getAttribute("videoGroup");
	String play = (String) request.getAttribute("play");
%>
<html>
<head><title>Belroria video: <%= group.getGroupTitle() %></title></head>
<body>
<h2><%= group.getGroupTitle() %></h2>
<ol start="0">
<% for (VideoSet vs : group.getVideoSets()) { %>
<li><%= vs.getTitle() %> (parts <%= vs.getVideoParts() %>)</li>
<% } %>
</ol>
<p>Playing: <%= play %></p>
</body>
</html>
