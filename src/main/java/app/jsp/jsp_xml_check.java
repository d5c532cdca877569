/*
 * Checks XML for a logged-in session when action=check, using either the text posted in xmlContent
 * (radio=1) or, for any other radio value, a document fetched from the http or https address given
 * in xmlContent. A validating SAX parser with external entities turned off passes each problem to
 * a handler that appends a tagged entry with its position to a buffer. The buffer is stored in the
 * info attribute for the page, and flag is set to 1 in both branches.
 */
package app.jsp;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML格式检测
 */
public class jsp_xml_check {
	
	/**
	 * xml格式检测
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void do_xmlCheck(HttpServletRequest request,HttpServletResponse response)throws IOException{
		// Must come before any parameter is read, since the container decodes the form body on
		// first parameter access and later calls have no effect.
		request.setCharacterEncoding("utf-8");
		if(!jsp__code.IT().CheckSession(request, response)) return;
		String action=request.getParameter("action");
		if("check".equals(action)){
			String url_xmlContent=request.getParameter("xmlContent");
			if(null!=url_xmlContent){
				System.out.println(url_xmlContent);
				String radio=request.getParameter("radio");
		        char[] cs = url_xmlContent.toCharArray();
		        Reader reader=new CharArrayReader(cs);
		        final StringBuffer info=new StringBuffer();
		        XMLReader xmlReader=null;
		        try {
					xmlReader = XMLReaderFactory.createXMLReader();
					// With validation on, validity problems arrive through error(), which only
					// records them, so parsing goes on and info can gather several entries.
					xmlReader.setFeature("http://xml.org/sax/features/validation", true);
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xmlReader.setErrorHandler(new ErrorHandler(){
				        	public void error(SAXParseException e) throws SAXException {
				        		info.append("[error]").append(getLocationString(e)).append(":").append(e.getMessage()).append("\r\n");
				        	}
				        	public void fatalError(SAXParseException e) throws SAXException {
				        		// Only error() ends its entry with a line break; fatal errors and
				        		// warnings are appended without one.
				        		info.append("[fatalError]").append(getLocationString(e)).append(":").append(e.getMessage());
				        	}
				        	public void warning(SAXParseException e) throws SAXException {
				        		info.append("[warning]").append(getLocationString(e)).append(":").append(e.getMessage());
				        	}
				        });
					
					if("1".equals(radio)){
						request.setAttribute("flag", new Integer(1));
						/**直接输入的XML内容*/
						
						if(!isEmpty(url_xmlContent)){
							try {
								xmlReader.parse(new InputSource(reader));
							} catch (SAXException e) {
								e.printStackTrace();
							}
						}
					}else {
						/**
						 * 按地址读取XML
						 */
						request.setAttribute("flag", new Integer(1));
						
						// 只按http(s)地址读取，不读本机文件
						if(!url_xmlContent.startsWith("http://") && !url_xmlContent.startsWith("https://")){
							info.append("[error]").append("只能检测http或https地址");
						}else{
							try {
								// The string form of parse treats the text as a system ID and has
								// the parser open that address itself.
								xmlReader.parse(url_xmlContent);
							} catch (SAXException e) {
							 e.printStackTrace();	
							}
						}
						
					}
					// Reached only when the parser was created and configured; a failure there is
					// printed and leaves info unset.
					request.setAttribute("info", info.toString());
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	  /**
	   * Whitespace-only text counts as empty, so such input is not parsed and info stays empty.
	   */
	  private  boolean isEmpty(String str){
	    	if(null==str || "".equals(str.trim())){
	    		return true;
	    	}
	    	return false;
	    }
	  
      private String getLocationString(SAXParseException e) {
            StringBuffer sb = new StringBuffer();
            String publicId = e.getPublicId();
            if (publicId != null) {
                sb.append(publicId).append(" ");
            }
            String systemId = e.getSystemId();
            if (systemId != null) {
                sb.append(systemId).append(" ");
            }
            sb.append(e.getLineNumber()).append("行").append(e.getColumnNumber()).append("列");
            return sb.toString();
      }
      
      
}
