<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,belroria.subscriber.stats.*" %><%
	// the solutions the member 'id' viewed in the last year, read by UserStatsManager
	String id = request.getParameter("id");
	Calendar end = new GregorianCalendar();
	Calendar begin = new GregorianCalendar();
	begin.add(Calendar.YEAR, -1);
	List<SolutionStat> stats = UserStatsManager.getInstance().getUserStats(id, true, begin, end).getStats();
%>
<div class="user_stats">
<h2>Recent solutions viewed</h2>
<% if (stats == null || stats.isEmpty()) { %>
<p>No solutions viewed.</p>
<% } else { %>
<table>
<tr><th>Book</th><th>Chapter</th><th>Section</th><th>Problem set</th><th>Problems (views)</th></tr>
<% for (SolutionStat st : stats) { %>
<tr><td><%= st.getBook() %></td><td><%= st.getChap() %></td><td><%= st.getSec() %></td><td><%= st.getProbSet() %></td><td><%= st.getPnList() %></td></tr>
<% } %>
</table>
<% } %>
</div>
