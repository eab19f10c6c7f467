<%-- The table of contents of a generic textbook, for a popup (gt tags); ?book=<textcode>&title=<title> --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/gt.tld" prefix="gt" %>
<gt:book textcode="${param.book}">
<html>
<head><title><%= book.getTitle() %>: contents</title></head>
<body>
<ul>
<gt:chapters>
<li>Chapter <%= chapter.getChapterNumber() %>: <%= chapter.getTitle() %>
<ul>
<gt:sections>
<li><a href="section_<%= chapter.getChapterNumber() %>_${section.sectionNumber}.html" target="_opener">Section ${section.sectionNumber}</a></li>
</gt:sections>
</ul>
</li>
</gt:chapters>
</ul>
</body>
</html>
</gt:book>
