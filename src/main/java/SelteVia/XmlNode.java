/*
 * Builds a small in-memory XML element tree and serializes it as indented text through writeTo.
 * Each node has a name, text, parallel vectors of attribute names and values, and child nodes. An
 * element with children is written with each child on its own line, indented two more spaces; a
 * leaf element puts its escaped text between its tags. A node named ~empty~ is written with no tag
 * name, as <> and </>.
 */
package SelteVia;

import java.util.Vector;

///<summary>Represents an XML node.</summary>
public class XmlNode
{
	private String name;
	private String text;
	private Vector attributeNames;
	private Vector attributeValues;
	private Vector children;
	

	public XmlNode(String name) throws SqlException
	{
		this(name, null, null, null);
	}

	public XmlNode(String name, String text) throws SqlException
	{
		this(name, text, null, null);
	}

	public XmlNode(String name, String attributeName, Vector children) throws SqlException
	{
		this(name, null, attributeName, children);
	}

	/**
	 * When attributeName is given, text becomes that attribute's value and the element text stays
	 * empty; otherwise text becomes the element text.
	 */
	public XmlNode(String name, String text, String attributeName, Vector children) throws SqlException
	{
		setName(name);

		if (this.attributeNames == null)
		{
			this.attributeNames = new Vector();
			this.attributeValues = new Vector();
		}

		if (!StringUtil2.isNullOrEmpty(attributeName))
		{
			this.attributeNames.add(attributeName);
			this.attributeValues.add(text);
			setText("");
		}
		else
		{
			setText(text);
		}

		if (children == null)
		{
			this.children = new Vector();
		}
		else
		{
			// The given vector is stored as is, so later addChild calls also add to the caller's
			// vector.
			this.children = children;
		}
	}


	public String getName()
	{
		return name;
	}

	public void setName(String name) throws SqlException
	{
		if (StringUtil2.isNullOrEmpty(name))
			throw new SqlException("XmlNode Error", "You must specify an element name.");
		
		this.name = name;
	}

	public String getText()
	{
		return text;
	}

	public String getEscapedText()
	{
		if (StringUtil2.isNullOrEmpty(text))
		{
			return text;
		}
		else
		{
			return StringUtil2.escapeXml(text);
		}
	}

	public void setText(String text)
	{
		// Null and empty text are both stored as "", so after construction getText does not return
		// null.
		if (StringUtil2.isNullOrEmpty(text))
		{
			this.text = "";
		}
		else
		{
			this.text = text;
		}
	}

	public Vector getAttributeNames()
	{
		return this.attributeNames;
	}

	public Vector getAttributeValues()
	{
		return this.attributeValues;
	}

	public Vector getChildren()
	{
		return this.children;
	}

	public XmlNode getChild(int index)
	{
		return (XmlNode)this.children.get(index);
	}


	///<summary>Adds a child element to the xml node.</summary>
	public void addChild(XmlNode child)
	{
		getChildren().add(child);
	}

	///<summary>Adds an attribute to the xml node.</summary>
	public void addAttribute(String name, String value)
	{
		// A null or empty name is ignored; a null value is still added and is written as empty
		// quotes.
		if (!StringUtil2.isNullOrEmpty(name))
		{
			this.attributeNames.add(name);
			this.attributeValues.add(value);
		}
	}


	public void writeTo(String indent, StringBuilder sb)
	{
		// Each element starts on a new line with CRLF, except the first one written into an empty
		// builder.
		if (sb.length() > 0)
			sb.append("\r\n");

		sb.append(indent).append("<");				

		if (!getName().equals("~empty~"))
			sb.append(getName());

		for (int i = 0; i < this.getAttributeNames().size(); i++)
		{
			String key = (String)this.attributeNames.get(i);
			String value = (String)this.attributeValues.get(i);

			// Non-empty values are escaped, and a null value prints as empty quotes, e.g. id="".
			if (!StringUtil2.isNullOrEmpty(value))
				value = StringUtil2.escapeXml(value);

			sb.append(" ").append(key).append("=");
			sb.append("\"").append(value == null ? "" : value).append("\"");
		}

		sb.append(">");

		if (getChildren().size() > 0)
		{				
			for (int i = 0; i < getChildren().size(); i++)
			{
				XmlNode child = this.getChild(i);
				child.writeTo(indent + "  ", sb);
			}

			// The closing tag goes on its own line at this node's indent, below its children.
			sb.append("\r\n").append(indent).append("</");

			if (!getName().equals("~empty~"))
				sb.append(getName());

			sb.append(">");
		}
		else
		{
			// For a leaf, the escaped text and the closing tag follow the opening tag on the same
			// line, e.g. <name>text</name>.
			sb.append(getEscapedText());
			sb.append("</");
			if (!getName().equals("~empty~"))
				sb.append(getName());
			sb.append(">");				
		}
	}

} /* End XmlNode... */
