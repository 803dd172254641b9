package SelteVia;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

/**
 * One part of a MIME message (or its root): its headers as NamedText pairs, and its body as bytes,
 * a file, or a range (startOffset, bodyLength) of the parsed message that is decoded on first use.
 */
public class MimePart
{
	byte[] body = new byte[0];
	long startOffset = 0;
	long bodyLength = 0;

	private final boolean decodeToFile;
	private final MimeMessage message;
	private Vector headers = new Vector();
	private String filePath = "";
	private InputStream stream = null;
	private int length = -1;
	private boolean decoded = false;

	public MimePart(boolean decodeToFile, MimeMessage message)
	{
		this.decodeToFile = decodeToFile;
		this.message = message;
	}

	public Vector getHeaders()
	{
		return headers;
	}

	/** Takes the parsed headers, replacing the present ones or adding to them. */
	public void setHeadersFull(Vector parsed, boolean replace, boolean root)
	{
		if (replace)
			headers.clear();
		headers.addAll(parsed);
	}

	/** The header block: "name: value" lines, each ended by CR LF. */
	public String getMimeType()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < headers.size(); i++)
		{
			NamedText nt = (NamedText)headers.elementAt(i);
			text.append(nt.getName()).append(": ").append(nt.getValue()).append("\r\n");
		}
		return text.toString();
	}

	private NamedText header(String name)
	{
		for (int i = 0; i < headers.size(); i++)
			if (((NamedText)headers.elementAt(i)).hasName(name))
				return (NamedText)headers.elementAt(i);
		return null;
	}

	String headerValue(String name)
	{
		NamedText nt = header(name);
		return nt == null ? "" : nt.getValue();
	}

	void setHeader(String name, String value)
	{
		NamedText nt = header(name);
		if (nt == null)
			headers.addElement(new NamedText(name, value));
		else
			nt.setValue(value);
	}

	/** A parameter of a header value such as boundary in "multipart/mixed; boundary="b"". */
	String parameter(String name, String param)
	{
		for (String piece : StringUtil2.splitOutsideQuotes(headerValue(name), ';'))
		{
			int pos = piece.indexOf('=');
			if (pos > 0 && piece.substring(0, pos).trim().equalsIgnoreCase(param))
				return piece.substring(pos + 1).trim().replace("\"", "");
		}
		return "";
	}

	/** Sets the value before the parameters (param null) or one parameter, keeping the rest. */
	void setParameter(String name, String param, String value)
	{
		String[] pieces = headerValue(name).split(";");
		StringBuilder text = new StringBuilder(param == null ? value : pieces[0].trim());
		boolean set = param == null;
		for (int i = 1; i < pieces.length; i++)
		{
			String piece = pieces[i].trim();
			int pos = piece.indexOf('=');
			if (param != null && pos > 0 && piece.substring(0, pos).trim().equalsIgnoreCase(param))
			{
				piece = param + "=" + value;
				set = true;
			}
			text.append("; ").append(piece);
		}
		if (!set)
			text.append("; ").append(param).append('=').append(value);
		setHeader(name, text.toString());
	}

	public String getContentType()
	{
		return headerValue("Content-Type").split(";")[0].trim();
	}

	public void setContentType(String contentType)
	{
		setParameter("Content-Type", null, contentType);
	}

	public String getBoundary()
	{
		return parameter("Content-Type", "boundary");
	}

	public void setBoundary(String boundary)
	{
		setParameter("Content-Type", "boundary", message.getDontQuoteBoundary() ? boundary : "\"" + boundary + "\"");
	}

	public void setCharset(String charset)
	{
		setParameter("Content-Type", "charset", charset);
	}

	public void setEncoding(String encoding)
	{
		setHeader("Content-Transfer-Encoding", encoding);
	}

	/** 1 for quoted-printable, 2 for base64, 0 for any other transfer encoding. */
	public int getEncodingType()
	{
		String encoding = headerValue("Content-Transfer-Encoding").trim();
		return encoding.equalsIgnoreCase("quoted-printable") ? 1 : encoding.equalsIgnoreCase("base64") ? 2 : 0;
	}

	public void setContentId(String id)
	{
		setHeader("Content-ID", id);
	}

	public void setDisposition(String disposition)
	{
		setHeader("Content-Disposition", disposition);
	}

	/** The file the body is read from when the message is written, or the decoded body was written to. */
	public void setFileName(String path)
	{
		filePath = path;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public InputStream getStream()
	{
		return stream;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	/** The set length, else the size of the body file, else that of the body bytes. */
	public int getLength()
	{
		if (length >= 0)
			return length;
		return filePath.length() > 0 ? (int)new File(filePath).length() : body.length;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
		decoded = true;
	}

	/** The decoded body; a parsed part is decoded from the message on first use. */
	public byte[] getBodyBytes() throws Pop3Exception
	{
		if (!decoded)
		{
			message.writeEncodedPart(this, decodeToFile);
			decoded = true;
		}
		return body;
	}
}
