<%@ page contentType="text/plain; charset=UTF-8" import="belroria.system.SystemCheck" %><%
	// the system status (disks, mail boxes, connection pools, remote status pages, thread pool) as SystemCheck reports it
%><%= SystemCheck.getStatus() %>
