<%@ page contentType="text/html; charset=UTF-8" %><%
	// leaves the Solution Explorer: ends the session and removes the belroria_admin cookie
	session.invalidate();
	Cookie admin = new Cookie("belroria_admin", "");
	admin.setMaxAge(0);
	admin.setPath("/");
	response.addCookie(admin);
%>
<html>
<head><title>Belroria Solution Explorer</title></head>
<body>
<p>You are logged out of the Solution Explorer. <a href="/solutionexplorer">Open it again</a></p>
</body>
</html>
