<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	new app.jsp.jsp_logConfig().do_logConfig(request, response);
	if (response.isCommitted()) return;
	java.util.List list = (java.util.List) request.getAttribute("list");
%>
<html><head><title>日志设置</title></head><body>
<h3>日志设置</h3>
<table border="1">
<tr><th>LogName</th><th>LogRemark</th><th>LogValue</th></tr>
<% for (int i = 0; list != null && i < list.size(); i++) { app.base.LogConfig item = (app.base.LogConfig) list.get(i); %>
<tr><td><%= item.LogName %></td><td><%= item.LogRemark %></td><td><%= item.LogValue %></td></tr>
<% } %>
</table>
<a href="index.jsp">返回</a>
</body></html>
