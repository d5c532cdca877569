/*
 * Servlet context listener that starts the application. On startup it passes the real path of the
 * context root to Config.InitIT, which sets up logging and loads config.xml once; on shutdown it
 * only prints a message.
 */
package app.base;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class InitApp implements ServletContextListener
{
//创建servletcontext时，该方法被调用
	public void contextInitialized(ServletContextEvent event)
	{
		System.out.println("m_server contextInitialized ok");
		try {

			//*****************************初始化软件****************************************************************************************************
			Config.InitIT(event.getServletContext().getRealPath(File.separator));

			System.out.println("m_server contextInitialized ok");
		} catch (Exception ex) 
		{
			// Reached only if InitIT lets an exception escape; startup goes on without rethrowing
			// it.
			System.out.println("m_server contextInitialized fail");
		}
	 }

	//服务器关闭时调用
	public void contextDestroyed(ServletContextEvent event)
	{
			try {
				
				//*****************************关闭软件****************************************************************************************************
				System.out.print("contextDestroyed");
			} catch (Exception ex) {
			}
	}
}
