<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	new app.jsp.jsp_xml_check().do_xmlCheck(request, response);
	if (response.isCommitted()) return;
%>
<html><head><title>XML检测</title></head><body>
<h3>XML检测</h3>
<form method="post" action="xml_check.jsp"><input type="hidden" name="action" value="check"/>
<input type="radio" name="radio" value="1" checked="checked"/>XML内容 <input type="radio" name="radio" value="2"/>XML地址<br/>
<textarea name="xmlContent" rows="15" cols="120"></textarea><br/>
<input type="submit" value="检测"/>
</form>
<% if (request.getAttribute("flag") != null) { %>
<pre>结果: <%= request.getAttribute("info") %></pre>
<% } %>
<a href="index.jsp">返回</a>
</body></html>
