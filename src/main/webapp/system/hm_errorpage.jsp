<%@ include file="/hm_errorpage.jsp" %>
