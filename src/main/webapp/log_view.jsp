<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code code = app.jsp.jsp__code.IT();
	code.on_ViewLog(request, response);
%>
<html><head><title>查看日志</title></head><body>
<h3>查看日志</h3>
<form action="log_view.jsp"><input type="hidden" name="act" value="read"/>
文件名 <input name="fileName" value="<%= code.FileName == null ? "" : code.FileName %>"/> <input type="submit" value="查看"/></form>
<p><%= code.FileName == null ? "" : code.FileName %></p>
<textarea rows="30" cols="120"><%= code.FileContent == null ? "" : code.FileContent %></textarea><br/>
<a href="index.jsp">返回</a>
</body></html>
