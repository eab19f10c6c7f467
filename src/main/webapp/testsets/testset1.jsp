<%-- A practice test: the questions of a book's problems startpn..endpn (of a chapter);
     ?textcode=<textcode>&startpn=<n>&endpn=<n>&chapter=<chapter>&title=<title> --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,belroria.testset.*,belroria.help.*,sb.util.SbUtilities" %>
<%
	TestSet testSet = new TestSet(request.getParameter("textcode"), request.getParameter("chapter"),
			SbUtilities.getInt(request.getParameter("startpn")), SbUtilities.getInt(request.getParameter("endpn")));
	List<TestSetQuestion> questions = testSet.getQuestions();
	String title = request.getParameter("title");
	HelpGroup help = HelpManager.getTestSetIndexHelp().getGroupOrDefault(null);
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<form>
<ol>
<% for (TestSetQuestion q : questions) { %>
<li><%= q.getQuestionHtml() %></li>
<% } %>
</ol>
</form>
<% if (questions.isEmpty()) { %><p>No questions.</p><% } %>
<% if (help != null) { %><div class="help"><%= help.getHtml() %></div><% } %>
</body>
</html>
