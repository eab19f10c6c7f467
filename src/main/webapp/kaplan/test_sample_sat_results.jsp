<%@ page contentType="text/html; charset=UTF-8" import="belroria.kaplan.TestServlet" %><%
	// the scored answers, set by kaplan.TestServlet
	TestServlet.TestAnswers[] answers = (TestServlet.TestAnswers[]) request.getAttribute("answers");
	String correct = (String) request.getAttribute("answers_correct");
%>
<html>
<head><title>Belroria: sample test results</title></head>
<body>
<h1>Sample test results</h1>
<p><%= correct %> of <%= answers.length %> correct</p>
<table>
<tr><th>Question</th><th>Your answer</th><th>Result</th></tr>
<% for (int i = 0; i < answers.length; i++) { %>
<tr><td><%= i + 1 %></td><td><%= answers[i].answer_label %> <%= answers[i].answer_string %></td><td><%= answers[i].correct ? "correct" : "incorrect" %></td></tr>
<% } %>
</table>
</body>
</html>
