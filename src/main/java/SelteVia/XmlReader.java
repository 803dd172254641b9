package SelteVia;

import java.io.StringWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A document tree read by path ("/VCALENDAR/VTIMEZONE/TZID", "End[2]"): a path can be tested and
 * selected, and the selected node read as text.
 */
public class XmlReader
{
	private final Document document;
	private Node current;

	public XmlReader(Document document)
	{
		this.document = document;
		this.current = document;
	}

	private Node node(String path)
	{
		try
		{
			return (Node)XPathFactory.newInstance().newXPath().evaluate(path, current, XPathConstants.NODE);
		}
		catch (Exception e)
		{
			throw new Pop3Exception(e, 500, "Invalid path: " + path + ".");
		}
	}

	public boolean hasPath(String path)
	{
		return node(path) != null;
	}

	public void selectPath(String path)
	{
		Node node = node(path);
		if (node == null)
			throw new Pop3Exception(501, "Path not found: " + path + ".");
		current = node;
	}

	/** The text content of the node at the path, or "" when there is none. */
	public String getText(String path)
	{
		Node node = node(path);
		return node == null ? "" : node.getTextContent();
	}

	/** The selected node written out as XML. */
	public String getNodeText()
	{
		try
		{
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(current), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new Pop3Exception(e, 502, "Cannot write node: " + ErrorFormatter.format(e));
		}
	}

	private String path = "";

	/** The path of the selected node, as given to setPath or moveTo. */
	public String getPath()
	{
		return path;
	}

	/** Selects the node at a path ("/Schema/Association[1]/End[2]"). */
	public void setPath(String path)
	{
		selectPath(path);
		this.path = path;
	}

	/** Selects the node at a path when there is one. */
	public boolean moveTo(String path)
	{
		if (!hasPath(path))
			return false;
		setPath(path);
		return true;
	}

	/** An attribute of the selected element, or null. */
	public String getAttribute(String name)
	{
		if (!(current instanceof org.w3c.dom.Element) || !((org.w3c.dom.Element)current).hasAttribute(name))
			return null;
		return ((org.w3c.dom.Element)current).getAttribute(name);
	}
}
