<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code.IT().do_Update(request, response);
	if (response.isCommitted()) return;
	Object msg = request.getAttribute("msg");
%>
<html><head><title>检查更新</title></head><body>
<h3>检查更新</h3>
<form action="update.jsp"><input type="hidden" name="action" value="checkupdate"/>
MacheId <input name="MacheId"/> Version <input name="Version"/> <input type="submit" value="检查更新"/></form>
<p><%= msg == null ? "" : msg %></p>
<a href="index.jsp">返回</a>
</body></html>
