<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	request.setCharacterEncoding("UTF-8");
	app.jsp.jsp__code.IT().on_CheckLogin(request, response);
	if (response.isCommitted()) return;
%>
<html><head><title>m_server3 登录</title></head><body>
<h3>m_server3 登录</h3>
<% if ("no".equals(request.getParameter("flag"))) { %><p>用户名或密码错误</p><% } %>
<form method="post" action="login_in.jsp?action=login">
用户名 <input name="username"/> 密码 <input type="password" name="password"/> <input type="submit" value="登录"/>
</form>
</body></html>
