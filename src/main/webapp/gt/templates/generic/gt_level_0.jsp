<%-- The lesson of a chapter of a generic textbook; ?book=<textcode>&chapter=<n> --%>
<%@ page contentType="text/html; charset=UTF-8" import="belroria.generic.*,sb.util.SbUtilities" %>
<%
	Book book;
	try {
		book = GTBookManager.getBook(request.getParameter("book"));
	} catch (Exception e) {
		response.sendError(404, "No such book");
		return;
	}
	Chapter chapter = book.getChapter(SbUtilities.getInt(request.getParameter("chapter")));
	if (chapter == null) {
		response.sendError(404, "No such chapter");
		return;
	}
%>
<html>
<head><title><%= book.getTitle() %>: <%= chapter.getTitle() %></title></head>
<body>
<h1>Chapter <%= chapter.getChapterNumber() %>: <%= chapter.getTitle() %></h1>
<%= chapter.getLesson() != null ? chapter.getLesson().getText() : "<p>No lesson for this chapter.</p>" %>
<p><a href="index.html">Contents</a></p>
</body>
</html>
