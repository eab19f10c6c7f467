<%-- The library: the books of a subject (BOOKINFO_CATEGORIES.category); ?subject=<category> --%>
<%@ page contentType="text/html; charset=UTF-8" import="belroria.BookInfo,belroria.BookInfoManager,belroria.help.*" %>
<%
	String subject = request.getParameter("subject");
	if (subject == null) {
		response.sendError(400, "'subject' must be provided");
		return;
	}
	BookInfo[] books = BookInfoManager.getInstance().getBooksInCatagory(subject);
	HelpGroup help = HelpManager.getLibraryHelp().getGroupOrDefault(subject);
%>
<html>
<head><title><%= subject %> library</title></head>
<body>
<h1><%= subject %></h1>
<% if (books.length == 0) { %><p>No books in this subject.</p><% } %>
<ul>
<% for (int i = 0; i < books.length; i++) { BookInfo b = books[i]; %>
<li><%= b.getTitle() %>, <%= b.getAuthor() %> (<%= b.getPublisher() %>) <a <%= b.getBookIndexUrl() %>><%= b.getBookIndexLinkText() %></a></li>
<% } %>
</ul>
<% if (help != null) { %><div class="help"><%= help.getHtml() %></div><% } %>
</body>
</html>
