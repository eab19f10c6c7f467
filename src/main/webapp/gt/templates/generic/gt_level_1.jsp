<%-- A section of a generic textbook with its problems; ?name=<gt name>&book=<textcode>&chapter=<n>&section=<n>&title=<title> --%>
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
	Section section = chapter == null ? null : chapter.getSection(SbUtilities.getInt(request.getParameter("section")));
	if (section == null) {
		response.sendError(404, "No such section");
		return;
	}
	Problem[] problems = section.getProblems();
%>
<html>
<head><title><%= book.getTitle() %>: section <%= chapter.getChapterNumber() %>.<%= section.getSectionNumber() %></title></head>
<body>
<h1>Chapter <%= chapter.getChapterNumber() %>: <%= chapter.getTitle() %>, section <%= section.getSectionNumber() %></h1>
<% for (int i = 0; i < problems.length; i++) { %>
<div class="problem">
<h3><a href="<%= problems[i].getProblemURL() %>">Problem <%= problems[i].getProblemID().getProblemNumber() %></a></h3>
<%= problems[i].getProblemStatement() %>
</div>
<% } %>
<p><a href="index.html">Contents</a></p>
</body>
</html>
