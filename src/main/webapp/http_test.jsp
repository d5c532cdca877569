<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	request.setCharacterEncoding("UTF-8");
	if (!app.jsp.jsp__code.IT().CheckSession(request, response)) return;
	app.jsp.jsp__code.IT().on_HttpTest(request, response);
	Object responseXml = request.getAttribute("responseXml");
%>
<html><head><title>HTTP测试</title></head><body>
<h3>HTTP测试</h3>
<form method="post" action="http_test.jsp?action=test">
RequestURL <input name="RequestURL" size="100"/><br/>
mapCoookie <input name="mapCoookie"/><br/>
MAP_CLIENTID <input name="MAP_CLIENTID"/><br/>
PostData <textarea name="PostData" rows="5" cols="100"></textarea><br/>
<input type="submit" value="测试"/>
</form>
<textarea rows="20" cols="120"><%= responseXml == null ? "" : responseXml %></textarea><br/>
<a href="index.jsp">返回</a>
</body></html>
