<%@ page contentType="text/plain" import="belroria.collab.connection.TutorConnectionManager" %><%
	// status of a live tutor request: READY|<sid:key>, WAITING|<estimated wait> or ABORTED|<reason>
	try {
		int requestId = Integer.parseInt(request.getParameter("rtt_request"));
		String assigned = TutorConnectionManager.getInstance().checkStatusOfRttRequest(requestId);
		out.print(assigned != null ? "READY|" + assigned : "WAITING|" + TutorConnectionManager.getInstance().getEstimatedWaitTime(requestId));
	} catch (Exception e) {
		out.print("ABORTED|" + e.getMessage());
	}
%>