<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code code = app.jsp.jsp__code.IT();
	if (!code.CheckSession(request, response)) return;
	code.on_ViewLog(request, response);
	Object fileName = request.getAttribute("FileName"), fileContent = request.getAttribute("FileContent");
%>
<html><head><title>查看日志</title></head><body>
<h3>查看日志</h3>
<form action="log_view.jsp"><input type="hidden" name="act" value="read"/>
文件名 <input name="fileName" value="<%= fileName == null ? "" : fileName %>"/> <input type="submit" value="查看"/></form>
<p><%= fileName == null ? "" : fileName %></p>
<textarea rows="30" cols="120"><%= fileContent == null ? "" : fileContent %></textarea><br/>
<a href="index.jsp">返回</a>
</body></html>
