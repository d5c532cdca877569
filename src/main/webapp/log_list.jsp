<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code code = app.jsp.jsp__code.IT();
	if (!code.CheckSession(request, response)) return;
	code.on_ListLog(request, response);
	if (response.isCommitted()) return;
%>
<html><head><title>日志列表</title></head><body>
<h3>日志列表</h3>
<table border="1">
<tr><th>文件</th><th>大小</th><th>操作</th></tr>
<%= code.getListHtml() %>
</table>
<a href="index.jsp">返回</a>
</body></html>
