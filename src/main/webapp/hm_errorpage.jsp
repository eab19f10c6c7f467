<%@ page contentType="text/html; charset=UTF-8" %><%
	// the error that BelroRiaServlet / TutorRedirectServlet put in the request before forwarding here
	Throwable error = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Belroria: error</title>
</head>
<body>
<h1>Sorry, an error occurred</h1>
<%
	// the error, then each error that caused it
	for (int i = 0; error != null && i < 20; i++) {
%>
<p><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(error.toString()) %></p>
<%
		error = error.getCause();
	}
%>
</body>
</html>
