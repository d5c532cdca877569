/*
 * Parses an XML document with DOM from a string, a local file, an HTTP GET response or a byte
 * array, and then reads it through a cursor. The constructors set theDocument and point both
 * RootNode and theNode at the first element. SetTheNode moves theNode along a slash path, and the
 * instance lookups run the matching static helpers against theNode. The static helpers work on any
 * Node: they step through element children, read attributes, build an attribute map, or write a
 * node out as an XML string.
 */
package hdz.base;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**XML读处理类 */
public class XMLReader {
	/**
	 * The parsed document; every constructor sets it, using an empty document when the flag is
	 * unknown.
	 */
	public Document theDocument=null;
	/**
	 * The current node that the instance lookups start from; SetTheNode moves it.
	 */
	public Node theNode=null;
	/**
	 * The first element of the document, or null when there is none, as with an empty document.
	 */
	public Node RootNode=null;
	public List temp_list=null;
	public Node temp_node = null;
	//常量定义
	public static final int Flag_InnerXml=1;
	public static final int Flag_Localfile=2;
	public static final int Flag_HttpUrl=3;

	/**
	 * 获取文档根元素
	 * @return
	 */
	public Node GetRootNode(){
		return theDocument.getDocumentElement();
	}
	/**
	 * 创建不加载外部实体和外部DTD的解析工厂，不支持的特性忽略
	 * @return
	 */
	private static DocumentBuilderFactory CreateFactory(){
		// Turns off external general entities, external parameter entities and external DTD
		// loading. A parser that rejects a feature throws, and that feature is simply skipped, so
		// a factory is still returned.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for(String feature : features){
			try{
				factory.setFeature(feature, false);
			}catch(Exception ex){
				// 解析器不支持该特性
			}
		}
		return factory;
	}
	/**
	 * 根据参数不同获取要读的xml的来源
	 * @param flag InnerXml=1 表示直接是XML字符串,Localfile=2 表示是本地文件,HttpUrl 网络获取
	 * @param source xml的文件名或者地址
	 * @throws Exception
	 */
	public XMLReader(int flag,String source) throws Exception{
		DocumentBuilderFactory factory = CreateFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		if(flag == Flag_InnerXml){
			// The text is trimmed so that whitespace before an XML declaration does not stop the
			// parse, and it is then parsed as UTF-8 bytes.
			byte[] sourceBytes=source.trim().getBytes("utf-8");
			InputStream inStream = new ByteArrayInputStream (sourceBytes);
			theDocument = builder.parse(inStream);
			RootNode=GetFirstChild(theDocument);
			theNode=RootNode;
		}else if(flag==Flag_Localfile)
		{
			InputStream inStream = new FileInputStream (source);
			// The file stream is closed whether or not the parse succeeds.
			try{ theDocument = builder.parse(inStream); }finally{ inStream.close(); }
			RootNode=GetFirstChild(theDocument);
			theNode=RootNode;
		}
		else if(flag==Flag_HttpUrl )
		{
			// Fetched with a NetIO GET and no query string; a null response makes the
			// ByteArrayInputStream constructor throw.
			byte[] sourceBytes=NetIO.GetResponseData_ByGet(source, null);
			InputStream inStream = new ByteArrayInputStream (sourceBytes);
			theDocument = builder.parse(inStream);
			RootNode=GetFirstChild(theDocument);
			theNode=RootNode;
		}
		else {
			// Any other flag gives an empty document, with RootNode and theNode left null.
			theDocument=builder.newDocument();
		}
	}
	/**
	 * The flag is not read here; the bytes are always parsed as XML.
	 */
	public XMLReader(int flag,byte[] source) throws Exception{
		DocumentBuilderFactory factory = CreateFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream inStream = new ByteArrayInputStream (source);
		theDocument = builder.parse(inStream);
		RootNode=GetFirstChild(theDocument);
		theNode=RootNode;
	}
	/**
	 * Returns the first element or document child, skipping comments, processing instructions and
	 * text; returns null when there is none.
	 */
	private Node GetFirstChild(Node rootNode){
		NodeList children = rootNode.getChildNodes();
		for(int index=0; children !=null && index<children.getLength(); index++){
			short nodeType = children.item(index).getNodeType();
			if(nodeType ==Node.ELEMENT_NODE ||nodeType ==Node.DOCUMENT_NODE){
				return children.item(index);
			}
		}
		return null;
	}
	/**
	* 设置当前对象theNode
	* @param thenode_xpath 要设置的当前操作节点（类Xpath语法，但不支持索引访问语法）
	* @return bool 是否设置成功
	* eg:/  /Data_Root
	* <Data_Root>
	*    <Result error_no="0" error_msg="" />
	*
	*   <Condition name="填写条件" page_index="1" page_cur="0" page_count="330739" row_count="1984435" fields="" > </Condition>
	*   <List>
		*
		*     ....
		*
	*   </List>
	* </Data_Root>
	*/
	public boolean SetTheNode(String thenode_xpath) throws Exception{
		if(thenode_xpath.equalsIgnoreCase("/")){
			theNode=RootNode;
			return true;
		}
		Node temp=RootNode;
		// Splitting '/Data_Root/List' gives '', 'Data_Root', 'List', and index 0 is skipped, so a
		// path must start with '/'. Because GetChild returns a node whose own name matches,
		// 'Data_Root' stays on the root and 'List' then moves to its child.
		String [] xpaths=thenode_xpath.split("/");
		for(int index=1; index<xpaths.length; index++){
			temp=GetChild(temp,xpaths[index]);
		}
		// Once a step finds nothing, GetChild keeps returning null, so a bad path returns false
		// and leaves theNode unchanged.
		if(temp !=null){
			theNode=temp;
			return true;
		}else return false;
	}
	/**
	 * 获取theNode下的childTagName标签节点，没有则返回null
	 * @param childTagName
	 * @return
	 */
	public Node GetChild(String childTagName){
		return GetChild(theNode,childTagName);
	}
	/**
	 * 获取theNode下的childTagName标签节点列表
	 * @param childTagName标签名
	 * @return Node列表
	 */
	public List GetChildList(String childTagName){
		return GetChildList(theNode,childTagName);
	}
	/**
	 * 获取theNode下的XmlNodeXPath（类Xpath语法，不含索引访问语法）所指的节点
	 * @param XmlNodeXPath
	 * @return
	 * @throws Exception
	 */
	public Node GetSubNode(String XmlNodeXPath) throws Exception{
		return GetSubNode(theNode,XmlNodeXPath);
	}
	/**
	 * 获取theNode属性Attribute_Name的值
	 * @param Attribute_Name
	 * @return
	 */
	public String GetAttribute(String Attribute_Name,String DefaultValue){
		String iValue=GetAttribute(theNode,Attribute_Name);
		// A missing attribute gives DefaultValue; an attribute that is present with an empty value
		// is returned as ''.
		if(iValue==null)return DefaultValue;
		return iValue;
	}
	//以下为静态功能函数
//=============================================================================================================

	/**
	 * 获取xNode下的childTagName标签节点，没有则返回null
	 * @param nd
	 * @param childTagName
	 * @return
	 */
	public static Node GetChild(Node nd,String childTagName){
		if(nd==null)return null;
		// The node's own name is compared ignoring case, but a child's name must match exactly. So
		// 'list' finds the current List node but not a List child.
		if(nd.getNodeName().equalsIgnoreCase(childTagName)){
			return nd;
		}
		NodeList children=nd.getChildNodes();
		for(int index=0;children!=null && index<children.getLength(); index++){
			short nodeType=children.item(index).getNodeType();
			if(nodeType==Node.ELEMENT_NODE || nodeType==Node.DOCUMENT_NODE){
				String nodeName = children.item(index).getNodeName();
				if(nodeName !=null && nodeName.equals(childTagName)){
					return children.item(index);
				}
			}
		}
		return null;
	}

	/**
	 * 获取theNode下的childTagName标签节点列表
	 * @param theNode
	 * @param childTagName 标签名
	 * @return Node列表
	 */
	public static List GetChildList(Node theNode,String childTagName){
		if(theNode==null)return null;
		List theList=new ArrayList();
		Node nodeItem=null;
		NodeList nodeList=theNode.getChildNodes();
		for(int index=0; nodeList !=null && index<nodeList.getLength(); index++ ){
			nodeItem=nodeList.item(index);
			if(nodeItem.getNodeType()==Node.ELEMENT_NODE){
				// A null tag name collects every element child; otherwise names are matched
				// ignoring case.
				if(childTagName==null){
					theList.add(nodeItem);
				}else{
					if(nodeItem.getNodeName().equalsIgnoreCase(childTagName))theList.add(nodeItem);
				}
			}
		}
		// No match yields null rather than an empty list, so callers must check for null.
		if(theList.size()==0){
			return null;
		}else{
			return theList;
		}
	}
	/**
	 * 获取xNode下的XmlNodeXPath（类Xpath，不包含索引访问语法）所指的节点
	 * @param xNode
	 * @param XmlNodeXPath
	 * @return
	 * @throws Exception
	 */
	public static Node GetSubNode(Node xNode,String XmlNodeXPath) throws Exception{
		// Only one slash is removed: a leading one, or a trailing one when there is no leading
		// one. Trailing empty pieces are dropped by split anyway.
		if(XmlNodeXPath.startsWith("/")){
			XmlNodeXPath=XmlNodeXPath.substring(1);
		}else if(XmlNodeXPath.endsWith("/")){
			XmlNodeXPath=XmlNodeXPath.substring(0,XmlNodeXPath.length()-1);
		}
		String [] x_path=XmlNodeXPath.split("/");
		Node iNode=xNode;
		int index=0;
		// Stops early when a step returns null. For example, 'a/b' from a node whose child a has a
		// child b returns b.
		for(index=0; iNode!=null && index<x_path.length; index++){
			iNode =GetChild(iNode,x_path[index]);
		}
		// index also reaches x_path.length when only the final step failed, and in that case iNode
		// is already null.
		if(index ==x_path.length){
			return iNode;
		}
		return null;
	}
	/**
	 * 获取xNode属性Attribute_Name的值
	 * @param xNode
	 * @param Attribute_Name
	 * @return
	 */
	public static String GetAttribute(Node xNode,String Attribute_Name){
		NamedNodeMap attrs=xNode.getAttributes();
		// Names are matched ignoring case and the first match wins; null means the attribute is
		// absent.
		for(int index=0; index<attrs.getLength(); index++){
			if(attrs.item(index).getNodeName().equalsIgnoreCase(Attribute_Name)){
				return attrs.item(index).getNodeValue();
			}
		}
		return null;
	}
	/**
	 * 生成xnode属性名称和值集合的map
	 * @param xNode
	 * @return map
	 */
	public static Map AttributesToMap(Node xNode){
		Map result=new HashMap(10);
		NamedNodeMap attrs=xNode.getAttributes();
		for(int index=0; attrs!=null && index<attrs.getLength(); index++){
			// Attributes with empty values are left out and keys are lowercased, so names that
			// differ only in case share one entry, with the later attribute winning.
			if(attrs.item(index).getNodeValue().length() >0){
				result.put(attrs.item(index).getNodeName().toLowerCase(),attrs.item(index).getNodeValue());
			}
		}
		return result;
	}
	/**
	 * 返回去除指定节点标签的InnerXML
	 * @param theNode
	 * @param defaultValue
	 * @return
	 */
	public static String GetInnerXMLString(Node theNode, String defaultValue)
	{
		String value = defaultValue;
		if (theNode != null)
		{
			Node child = theNode.getFirstChild();
			if (child != null)
			{
				short nodeType = child.getNodeType();
				// Only the first child counts: '<a>x<b/></a>' gives 'x', while '<a><b/>x</a>' or
				// an empty element gives defaultValue.
				if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE)
				{
					value = child.getNodeValue();
				}
			}
		}
		return value;
	}
	/**
	 * 将节点及其元素子节点序列化为XML字符串
	 * @param theNode
	 * @return
	 */
	public static String GetXMLString(Node theNode){
		StringBuffer sb=new StringBuffer(1024);
		sb.append("<");
		sb.append(theNode.getNodeName());
		String temp=null;
		// Attribute names are lowercased, empty values are omitted, and values are passed through
		// Function.Xml_Encode.
		if(theNode.hasAttributes()){
			NamedNodeMap attrs=theNode.getAttributes();
			for(int index=0; index<attrs.getLength(); index++){
				if(attrs.item(index).getNodeValue().length()>0){
					sb.append(" ");
					temp=attrs.item(index).getNodeName().toLowerCase();
					sb.append(temp);
					sb.append("=\"");
					try {
						temp=Function.Xml_Encode(attrs.item(index).getNodeValue());
					} catch (DOMException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					sb.append(temp);
					sb.append("\"");
				}
			}
		}
		// Text children are not written, only element children (recursively), and every element
		// gets an explicit end tag. For example, <a x='1'><b/></a> becomes '<a x="1" ><b
		// ></b></a>'.
		sb.append(" >");
		if(theNode.hasChildNodes()){
			for(Node child=theNode.getFirstChild(); child !=null; child=child.getNextSibling()){
				if(child.getNodeType()==Node.ELEMENT_NODE){
					temp=XMLReader.GetXMLString(child);
					sb.append(temp);
				}
			}
		}
		sb.append("</");
		sb.append(theNode.getNodeName());
		sb.append(">");
		return sb.toString();
	}
}
