package SelteVia;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads iCalendar text (RFC 5545) into a path-addressed tree, each BEGIN/END component and each
 * property an element (parameters as attributes, the value as text), and reads property values back.
 */
public class ICalPropertyReader
{
	/** The value of the property at the path, or "" when it is absent. */
	public String readValue(XmlReader xml, String path)
	{
		return xml.getText(path);
	}

	/** Unfolds the lines of the text and builds the tree; names are upper-cased. */
	public static XmlReader parse(String text)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node parent = document;
			for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n"))
			{
				// A quoted parameter value may hold ':' and ';' (RFC 5545): the value starts at the
				// first ':' outside quotes, and the parameters split at ';' outside quotes.
				java.util.regex.Matcher head = java.util.regex.Pattern.compile("^(?:[^\":]|\"[^\"]*\")*:").matcher(line);
				int colon = head.find() ? head.end() - 1 : -1;
				if (colon < 0)
					continue;
				String[] nameAndParams = StringUtil2.splitOutsideQuotes(line.substring(0, colon), ';');
				String name = nameAndParams[0].trim().toUpperCase();
				String value = line.substring(colon + 1);
				if (name.equals("BEGIN"))
					parent = parent.appendChild(document.createElement(value.trim().toUpperCase()));
				else if (name.equals("END"))
					parent = parent.getParentNode();
				else
				{
					Element property = document.createElement(name);
					for (int i = 1; i < nameAndParams.length; i++)
					{
						int eq = nameAndParams[i].indexOf('=');
						if (eq > 0)
							property.setAttribute(nameAndParams[i].substring(0, eq).toUpperCase(), nameAndParams[i].substring(eq + 1));
					}
					property.setTextContent(value);
					parent.appendChild(property);
				}
			}
			return new XmlReader(document);
		}
		catch (javax.xml.parsers.ParserConfigurationException | org.w3c.dom.DOMException e)
		{
			throw new Pop3Exception(e, 503, "Cannot read iCalendar text: " + ErrorFormatter.format(e));
		}
	}
}
