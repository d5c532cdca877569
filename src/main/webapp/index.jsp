<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%
	app.jsp.jsp__code code = app.jsp.jsp__code.IT();
	code.do_IndexJsp(request, response);
	if (!code.CheckSession(request, response)) return;
%>
<html><head><title>m_server3</title></head><body>
<h3>m_server3</h3>
<a href="log_list.jsp">日志列表</a><br/><br/>
<a href="log_view.jsp">查看日志</a><br/><br/>
<a href="http_test.jsp">HTTP测试</a><br/><br/>
<a href="monitor.jsp">监控</a><br/><br/>
<a href="update.jsp">检查更新</a><br/><br/>
<a href="log_config.jsp">日志设置</a><br/><br/>
<a href="xml_check.jsp">XML检测</a><br/><br/>
<%= code.MasterTools %>
<a href="index.jsp?action=logout">退出</a>
</body></html>
