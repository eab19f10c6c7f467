<%-- The generic textbook: a book's chapters, sections and problems (gt tags); ?book=<textcode>&title=<title> --%>
<%@ page contentType="text/html; charset=UTF-8" import="belroria.help.*" %>
<%@ taglib uri="/WEB-INF/gt.tld" prefix="gt" %>
<html>
<gt:book textcode="${param.book}">
<%
	if (book == null) {
		response.sendError(404, "No such book");
		return;
	}
	HelpGroup help = HelpManager.getGTIndexHelp().getGroupOrDefault(book.getTextCode());
%>
<head><title><%= book.getTitle() %></title></head>
<body>
<h1><%= book.getTitle() %></h1>
<ul>
<gt:chapters>
<li><a href="chapter_<%= chapter.getChapterNumber() %>_lesson.html">Chapter <%= chapter.getChapterNumber() %>: <%= chapter.getTitle() %></a>
<ul>
<gt:sections>
<li><a href="section_<%= chapter.getChapterNumber() %>_${section.sectionNumber}.html">Section ${section.sectionNumber}</a>:
<gt:problems><a href="${problem.problemURL}">${problem.problemID.problemNumber}</a> </gt:problems>
</li>
</gt:sections>
</ul>
</li>
</gt:chapters>
</ul>
<% if (help != null) { %><div class="help"><%= help.getHtml() %></div><% } %>
</body>
</gt:book>
</html>
