<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code code = app.jsp.jsp__code.IT();
	if (!code.CheckSession(request, response)) return;
	java.util.List ids = code.GetClientIDList();
%>
<html><head><title>监控</title></head><body>
<h3>监控</h3>
<p>机器: <%= code.GetMachID() %> 版本: <%= code.get_version() %></p>
<p>最后调用时间: <%= code.lastTime %><br/>
MAP_CLIENTID: <%= code.MAP_CLIENTID %><br/>
mapaction: <%= code.mapAction %><br/>
requesturl: <%= code.requestURL %></p>
<p>
<% for (int i = 0; ids != null && i < ids.size(); i++) { String id = String.valueOf(ids.get(i)); %>
<a href="monitor.jsp?clientid=<%= java.net.URLEncoder.encode(id, "UTF-8") %>"><%= id %></a><br/>
<% } %>
</p>
<textarea rows="30" cols="120"><%= code.GetLastResponseXML(request.getParameter("clientid")) %></textarea><br/>
<a href="index.jsp">返回</a>
</body></html>
