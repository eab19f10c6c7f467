<%@ page contentType="text/html; charset=UTF-8" %><%
	// the chart's web path, set by ChartServlet
	String file = (String) request.getAttribute("file");
%>
<html>
<head><title>Belroria: usage chart</title></head>
<body>
<h1>Monthly usage</h1>
<img src="<%= file %>" alt="Monthly usage chart"/>
</body>
</html>
