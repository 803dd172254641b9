/*
 * Parses MIME messages from a file, a byte array or a caller's stream into a list of parts,
 * decodes any part's body on demand, and encodes the parts back into a multipart message. Each
 * operation goes through performAction, which takes an action code, refuses to start while another
 * is running and records the code in lastAction. Parsing only records each part's headers, start
 * offset and body length. writeEncodedPart later reopens the source that lastAction names and
 * decodes one part's byte range. Encoding and decoding share parseState, whose input and output
 * streams are set for one operation and cleared afterwards.
 */
package SelteVia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

public class MimeMessage extends MessageBase
{
	/**
	 * Holds the input and output streams of the current encode or decode; writeEncodedPart and
	 * writePartBody set both and null them in their finally blocks, so only one such operation may
	 * use it at a time.
	 */
	private StreamState parseState = new StreamState(null, new Object());
	/**
	 * Action codes as dispatched in performAction: 1 read from file, 2 read from memory, 3 encode
	 * to file, 4 encode to memory, 5 reset, 6 read from the direct stream, 7 write to the caller's
	 * stream.
	 */
	private int action		= 0, lastAction	= 0; // current and last performed action, 0 when idle
	private String boundaryPrefix = "boundary";
	private int maxParts = 100;
	private boolean dontQuoteBoundary = false;
	private boolean includeHeaders = false;
	private boolean allowBlankLineBeforeHeaders = false;

    /**
     * Raw header bytes that applyHeaders parses next: built from the MIME type before a read, then
     * replaced with the header block after each boundary during parsing, or left empty when a part
     * has none.
     */
    private byte[] boundaryBytes = EMPTY_BYTES;
    /**
     * Root body saved at the start of a read: the file path bytes for action 1, the whole message
     * for action 2; writeEncodedPart reopens the source from it.
     */
    private byte[] savedBody = EMPTY_BYTES;
	/**
	 * Progress bookkeeping for writePartBody: totalSize is the summed part length plus one, and
	 * bytesWritten accumulates the percentage already handed out to earlier parts, not a byte
	 * count.
	 */
	private long totalSize = 0; private int bytesWritten = 0;	

	private boolean dontFoldHeaders = false; // user property DONTFOLDHEADERS
	private boolean ignoreInvalidQP = false; // user property IGNOREINVALIDQPENCODING
	private boolean writeLeadingCrlf = true; // write leading CRLF before first boundary (default: true)
	private String tempFilePath = ""; // user property TEMPFILEPATH
	
	/**
	 * Parts in message order; setMaxParts and truncateParts shrink it in place with
	 * Vector.setSize.
	 */
	private Vector parts = new Vector();

    private MimePart rootPart = null;
    private InputStream sourceStream = null;
    private OutputStream outputStream = null;
    private ProgressListener listener = null;

	private boolean requireVersionHeader = false; // this user param can be used to require that the MIME-Version header is extracted and it's value is exactly the required "1.0" string

	private static Random random = new Random(); // used to build random boundaries
	private boolean autoJapaneseCharset = false; // option to auto apply a Japanese charset
	private boolean allowMissingBoundary = false; // allow final boundary to be omitted
	private boolean sanitizeFilename = false; // option to sanitize filenames

	/**
	 * The progress target is kept only if it implements ProgressListener; otherwise notifyData and
	 * notifyProgress do nothing.
	 */
	public MimeMessage(Object mProgressTarget, Object source) {

        super(source);

        if (mProgressTarget instanceof ProgressListener) {
        	listener = (ProgressListener)mProgressTarget;
        }

        // Built through the overridable factory so subclasses can supply their own root part type.
        rootPart = createRootPart();
	}

	public void setDontFoldHeaders(boolean b) {
		dontFoldHeaders = b;
	}
	public boolean getDontFoldHeaders() {
		return dontFoldHeaders;
	}

	public boolean getAutoJapaneseCharset() {
		return autoJapaneseCharset;
	}
	public void setAutoJapaneseCharset(boolean s) {
		autoJapaneseCharset = s;
	}
	public boolean getAllowMissingBoundary() {
		return allowMissingBoundary;
	}
	public void setAllowMissingBoundary(boolean s) {
		allowMissingBoundary = s;
	}

	public boolean getSanitizeFilename() {
		return sanitizeFilename;
	}

	public void setSanitizeFilename(boolean s) {
		sanitizeFilename = s;
	}

    @Override
    protected String getOrSetOption(SettingsReader settings) throws Pop3Exception {
	    if (settings.hasOption("TempFilePath")) {
	        if (settings.isGetter()) {
	            return getTempFilePath();
	        } else {
	            setTempFilePath(settings.getStringValue());
	        }
	    } else if (settings.hasOption("MaxParts")) {
	        if (settings.isGetter()) {
	            return Integer.toString(getMaxParts());
	        } else {
	            setMaxParts(settings.getIntValue());
	        }
	    } else if (settings.hasOption("IncludeHeaders")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(includeHeaders);
	        } else {
	            this.includeHeaders = settings.getBooleanValue();
	        }
	    } else if (settings.hasOption("RequireVersionHeader")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(requireVersionHeader);
	        } else {
	            this.requireVersionHeader = settings.getBooleanValue();
	        }
	    } else if (settings.hasOption("DontFoldHeaders")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(getDontFoldHeaders());
	        } else {
	            setDontFoldHeaders(settings.getBooleanValue());
	        }
		} else if (settings.hasOption("FoldHeaders")) {
			if (settings.isGetter()) {
				return Boolean.toString(!getDontFoldHeaders());
			} else {
				setDontFoldHeaders(!settings.getBooleanValue());
			}
		} else if (settings.hasOption("DontQuoteBoundary")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(getDontQuoteBoundary());
	        } else {
	            setDontQuoteBoundary(settings.getBooleanValue());
	        }
	    } else if (settings.hasOption("AllowBlankLineBeforeHeaders")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(getAllowBlankLineBeforeHeaders());
	        } else {
	            setAllowBlankLineBeforeHeaders(settings.getBooleanValue());
	        }
	    } else if (settings.hasOption("IgnoreInvalidQPEncoding")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(ignoreInvalidQP);
	        } else {
	            this.ignoreInvalidQP = settings.getBooleanValue();
	        }
		} else if (settings.hasOption("AutoJapaneseCharset")) {
	        if (settings.isGetter()) {
	            return Boolean.toString(getAutoJapaneseCharset());
	        } else {
	            setAutoJapaneseCharset(settings.getBooleanValue());
	        }
	    } else if (settings.hasOption("AllowMissingBoundary")) {
			if (settings.isGetter()) {
				return Boolean.toString(getAllowMissingBoundary());
			} else {
				setAllowMissingBoundary(settings.getBooleanValue());
			}
		} else if (settings.hasOption("SanitizeFilename")) {
			if (settings.isGetter()) {
				return Boolean.toString(getSanitizeFilename());
			} else {
				setSanitizeFilename(settings.getBooleanValue());
			}
		} else {
	        return super.getOrSetOption(settings);
	    }

	    return "";
    }

/**
 * -1 means no limit. Lowering the limit below the current count drops the extra parts at once:
 * with 5 parts, setMaxParts(3) keeps parts 0 to 2.
 */
public void setMaxParts(int maxParts) {
	this.maxParts = maxParts;

	if (parts.size() > maxParts && maxParts != -1) {
		parts.setSize(maxParts);
	}
}

public int getMaxParts() {
	return maxParts;
}

/**
 * Replacing the root part also discards its headers, boundary and body; the read actions in
 * performAction put the saved body back after calling this.
 */
public void reset() {
	parts.clear();
	rootPart = createRootPart();
}

/**
 * The encoded message ends up in the root part's body.
 */
public void encodeToMemory() throws Pop3Exception {
	perform(4);
}

/**
 * The stream is not closed afterwards, because performAction skips closing output for action 7.
 */
public void writeTo(OutputStream out) throws Pop3Exception {
	this.outputStream = out;
	perform(7);
}

public void setTempFilePath(String v) {
	tempFilePath = ByteUtil.normalizePath(v);
}

public String getTempFilePath() {
	return tempFilePath;
}

public String getBoundary() {
	return rootPart.getBoundary();
}

public void setBoundary(String b) throws Pop3Exception {
    rootPart.setBoundary(b);
}

/**
 * Setting the same content type again is a no-op.
 */
public void setContentType(String c) throws Pop3Exception {
    if (c.equals(rootPart.getContentType())) {
        return;
    }

    rootPart.setContentType(c);
}

/**
 * After a read from file or memory (actions 1 and 2) the root body holds the source rather than
 * content, so the root part's recorded range is decoded into memory first. After any other action
 * the body is returned as stored. A decode failure yields an empty array.
 */
public byte[] getBody() {
	if (lastAction != 2 && lastAction != 1) {
		return rootPart.body;
	}
	try {
		// After reading from file or memory, the root part's body has to be decoded first.
		writeEncodedPart(rootPart, false);
		return rootPart.body;
	}
	catch (Pop3Exception ex) {
		return EMPTY_BYTES;
	}
}
public void setBody(byte[] b) throws Pop3Exception {
	rootPart.body = b != null ? b : EMPTY_BYTES;
}
public String getMimeType() {
    return rootPart.getMimeType();
}

public boolean getDontQuoteBoundary() {
	return dontQuoteBoundary;
}
public void setDontQuoteBoundary(boolean s) {
	dontQuoteBoundary = s;
}
public boolean getAllowBlankLineBeforeHeaders() {
	return allowBlankLineBeforeHeaders;
}
public void setAllowBlankLineBeforeHeaders(boolean u) {
	allowBlankLineBeforeHeaders = u;
}

public Vector getParts() {
	return parts;
}
/**
 * Valid indices run from 0 to parts.size() - 1; anything else raises error 202.
 */
public MimePart getPart(int i) throws Pop3Exception {
	if (i >= 0 && i < parts.size()) {
		return (MimePart)parts.get(i);
	}
	throw new Pop3Exception(202, "MIMEPart index was outside the bounds of the array.");
}
	public void setPartContentId(int i, String id) throws Pop3Exception {
		getPart(i).setContentId(id);
	}
	public void setPartContentType(int i, String t) throws Pop3Exception {
		getPart(i).setContentType(t);
	}
	public void setPartEncoding(int i, String a) throws Pop3Exception {
		getPart(i).setEncoding(a);
	}
	public void setPartCharset(int i, String c) throws Pop3Exception {
		getPart(i).setCharset(c);
	}
	public void setPartLength(int i, int v) throws Pop3Exception {
		getPart(i).setLength(v);
	}

	/**
	 * Opens the source named by lastAction and limits it with RangeInputStream to the part's
	 * startOffset and bodyLength. It decodes that range as quoted-printable (type 1), base64 (type
	 * 2) or plain copy. The result goes either to a new temporary file, whose path becomes the
	 * part's file name, or into part.body. It relies on a prior parse having set the offsets.
	 */
	public void writeEncodedPart(MimePart part, boolean useFile) throws Pop3Exception {
		InputStream input = null; int totalExistingSize = 0;
		try {
			boolean deletable = true;
			switch (lastAction) {
				case 1: // read from file; savedBody holds the file path
					try {
						input = new BufferedInputStream(new FileInputStream(ByteUtil.bytesToString(savedBody)));
					}
					catch (IOException e) {
						throw new Pop3Exception(303, "Could not open file \"" + ByteUtil.bytesToString(rootPart.body) + "\".");
					}
					break;
				case 2: // read from memory
					input = new ByteArrayInputStream(savedBody);
					break;
				case 6: // read from direct stream
					// Only the caller's stream is passed with this flag false.
					deletable = false;
					input = sourceStream;
					// Remember how many bytes were readable in the beginning.
					// The caller might still need these bytes, so they cannot be lost.
					try {
						// The read limit of available() + 1 lets reset return to this point after
						// every currently available byte has been read. Without mark support, the
						// available count is remembered so the finally block can compute how far
						// reading advanced.
						if(sourceStream.markSupported()) {
							sourceStream.mark(sourceStream.available() + 1);
						}
						else {
							totalExistingSize = sourceStream.available();
						}
					}
					catch(IOException e) {
					}
					break;
			}

			parseState.input = new RangeInputStream(input, part.startOffset, part.bodyLength, deletable);

			OutputStream output = null;  File tempFile = null;
			if (useFile) {
				try {
					tempFile = TempFiles.createTempFile(tempFilePath);
					output = new BufferedOutputStream(new FileOutputStream(tempFile));
				}
				catch (IOException e) {
					throw new Pop3Exception(306, "Could not create temporary file.");
				}
			}
			else {
				output = new ByteArrayOutputStream();
			}

			parseState.output = output;
			try {
				switch(part.getEncodingType()) {
					case 1: // quoted-printable
						parseState.decodeQuotedPrintable(ignoreInvalidQP);
						break;
					case 2: // base64
						parseState.decodeBase64();
						break;
					default: {
						// 64 KiB copy buffer; the loop stops as soon as read returns 0 or less.
						byte[] buf = new byte[65536];
						int numRead;
						while ((numRead = parseState.input.read(buf)) > 0) {
							parseState.output.write(buf, 0, numRead);
						}
						break;
					}
				}
			}
			catch (IOException e) {
				throw new Pop3Exception(304, "Could not write to file.");
			}
			if (useFile) {
				part.setFileName(tempFile.getAbsolutePath());
			}
			else {
				part.body = ((ByteArrayOutputStream)parseState.output).toByteArray();
			}
		}
		finally {
			// The caller's stream from action 6 is left open; every stream this method opened
			// itself is closed here.
			if (parseState.input != null && 6 != lastAction) {
				try {
					parseState.input.close();
				}
				catch (IOException e) {
				}
			}
			if(parseState.output != null) {
				try {
					parseState.output.close();
				}
				catch(IOException e) {
				}
			}
			if(6 == lastAction) {
				// The caller might read the stream afterwards,
				// thus, we should try to backup to the same location.
				if(sourceStream != null) {
					try {
						if(sourceStream.markSupported()) {
							sourceStream.reset();
						}
						else {
							// The argument is the change in available bytes: 1000 available before
							// and 400 after gives skip(-600).
							sourceStream.skip(sourceStream.available() - totalExistingSize);
						}
					}
					catch(IOException e) {
					}
				}
			}
			// Clearing both streams keeps parseState from holding them after this call.
			parseState.input = null;
			parseState.output = null;
		}
	}

public void setPartContentFile(int i, String f) throws Pop3Exception {
	getPart(i).setFileName(f);
}

public String getPartContentFile(int i) throws Pop3Exception {
	return getPart(i).getFilePath();
}

/** Adds the "Name: value" lines of the text to the message's headers. */
public void setMessageHeaders(String text) {
	addHeaders(rootPart, text);
}

public void setPartHeaders(int i, String text) throws Pop3Exception {
	addHeaders(getPart(i), text);
}

/**
 * Header lines in the text are parsed into name/value pairs and handed to the part in one call.
 */
private static void addHeaders(MimePart part, String text) {
	Vector parsed = new Vector();
	HeaderParser.parseHeaders(parsed, text);
	part.setHeadersFull(parsed, false, false);
}

public String getPartHeaders(int i) throws Pop3Exception {
	return getPart(i).getMimeType();
}

/** Text content goes to and from bytes in the Charset setting (ISO-8859-1 when none is set). */
public void setPartContent(int i, String text) throws Pop3Exception {
	// Null text stores an empty body.
	getPart(i).setBody(text == null ? EMPTY_BYTES : headerCodec.encode(text));
}

public String getPartContent(int i) throws Pop3Exception {
	return headerCodec.decode(getPartBody(i));
}

/**
 * A part with no Content-Type first gets application/octet-stream, so naming it "a.txt" yields
 * that type with a quoted name parameter.
 */
public void setPartName(int i, String name) throws Pop3Exception {
	setPartParameter(i, "Content-Type", "application/octet-stream", "name", name);
}

public String getPartName(int i) throws Pop3Exception {
	return getPart(i).parameter("Content-Type", "name");
}

/** The file name of Content-Disposition, not the file the body is in (see setPartContentFile). */
public void setPartFileName(int i, String fileName) throws Pop3Exception {
	setPartParameter(i, "Content-Disposition", "attachment", "filename", fileName);
}

public String getPartFileName(int i) throws Pop3Exception {
	return getPart(i).parameter("Content-Disposition", "filename");
}

/** A quoted parameter of the header, which gets the default value first when it has none. */
private void setPartParameter(int i, String header, String defaultValue, String param, String value) throws Pop3Exception {
	MimePart part = getPart(i);
	if (part.headerValue(header).length() == 0) {
		part.setParameter(header, null, defaultValue);
	}
	// The value is wrapped in double quotes as given.
	part.setParameter(header, param, "\"" + value + "\"");
}

public String getPartContentType(int i) throws Pop3Exception {
	return getPart(i).getContentType();
}

public String getPartContentDisposition(int i) throws Pop3Exception {
	return getPart(i).headerValue("Content-Disposition");
}

public String getPartEncoding(int i) throws Pop3Exception {
	return getPart(i).headerValue("Content-Transfer-Encoding");
}

public void setPartDescription(int i, String description) throws Pop3Exception {
	getPart(i).setHeader("Content-Description", description);
}

public byte[] getPartBody(int i) throws Pop3Exception {
	return getPart(i).getBodyBytes();
}

public void setPartBody(int i, byte[] b) throws Pop3Exception {
	getPart(i).setBody(b);
}

public void setPartDisposition(int i, String d) throws Pop3Exception {
	getPart(i).setDisposition(d);
}

/**
 * The size comes from the part's getLength, which writeMessage sums to scale progress.
 */
public int getPartSize(int i) {
	MimePart part = getPart(i);
	return part.getLength();
}

/**
 * Keeps the first i parts. i must be at least 0 and, when a limit is set, below maxParts: with
 * maxParts 100, i = 100 raises error 280.
 */
public void truncateParts(int i) throws Pop3Exception {
	if (i < 0 || (maxParts != -1 && i >= maxParts)) {
		throw new Pop3Exception(280, "Invalid PartIdx index.");
	}
	parts.setSize(i);
}

/**
 * Parses the root headers, then scans for "--" plus the boundary to split the body into parts. For
 * each part it records the start offset and the body length. Bodies are not copied. At the end the
 * raw stream is returned to where it started, so writeEncodedPart can reread ranges later.
 */
void parse(InputStream rawMessageStream, long messageLength) throws Pop3Exception {
	// Progress from this stream spans 0 to 100 for the whole message.
	PartStream mimePartStream = new PartStream(rawMessageStream, messageLength, 0, 100, this, adapter);
	LineReader streamReader = new LineReader(mimePartStream, LINE_DELIMITER);

	// Remember the original stream position. We have to return it to the original state after the parsing
	// because the caller might still use the stream for other purposes (e.g. parsing the next part).
	if (rawMessageStream.markSupported()) {
		try {
			rawMessageStream.mark(rawMessageStream.available() + 1);
		}
		catch (IOException ioException) {
			throw new Pop3Exception(ioException);
		}
	}

	// If no header bytes were given,
	// we use the first line of the raw stream followed by CR+LF.
	if (boundaryBytes.length == 0) {
		// The first line read, plus CR LF, becomes the root header bytes.
		MailMessage mailMessage = new MailMessage();
		mailMessage.write(streamReader.readLine());
		mailMessage.writeLine(CRLF_BYTES);
		boundaryBytes = mailMessage.toByteArray();
	}

	// The root boundary read by getBoundary below is only known once these headers are applied.
	applyHeaders(rootPart);

	// MIME versions besides 1.0 are not supported. Ignore certain comment strings
	if (requireVersionHeader) {
		Vector headers = rootPart.getHeaders(); String foundVersion = "";
		for (int i = 0; i < headers.size(); i++) {
			NamedText header = (NamedText)headers.elementAt(i);
			if (header.hasName("MIME-Version")) {
				// Parenthesised comments are removed before comparing, so "1.0 (generated)"
				// becomes "1.0" and passes.
				foundVersion = RegexUtil.replaceAll(header.getValue(), "(\\([^\\)]*\\))", "").trim();
				break;
			}
		}
		if (!foundVersion.equals("1.0")) {
			throw new Pop3Exception(281, "Unknown MIME Version.");
		}
	}

	rootPart.startOffset = streamReader.getPosition();

	if (getBoundary().length() != 0) {
		streamReader.setIncludeDelimiter(true);
		streamReader.setDelimiter(ByteUtil.toAsciiBytes("--" + getBoundary()));
        streamReader.setCodec(headerCodec);

		// The subtraction removes the "--" and boundary just read from the length of the root's
		// preamble.
		rootPart.bodyLength = streamReader.getPosition() - rootPart.startOffset - (getBoundary().length() + 2);

		String sb = "--" + getBoundary();
		// The length of "--" plus the boundary, plus 2 for the CR LF before it. With boundary
		// "abc", sb is "--abc" and boundaryLen is 7.
		int boundaryLen = sb.length() + 2;

		// Read all sub-parts.
		while (maxParts == -1 || parts.size() < maxParts) {
			streamReader.setIncludeDelimiter(false);
			streamReader.setDelimiter(LINE_DELIMITER);

			byte[] LineData = streamReader.readLine();
			// With AllowBlankLineBeforeHeaders, one empty line may sit before a part's headers. A
			// header line found after it gets a CR LF prefix, so it takes the same path as a
			// normal header block below.
			if (LineData.length == 0 && getAllowBlankLineBeforeHeaders()) {
				LineData = streamReader.readLine();
				// Found headers. Prefix them with CR+LF.
				if (LineData.length > 0 && !MailMessage.startsWith(LineData, ByteUtil.toAsciiBytes("--")) && !MailMessage.startsWith(LineData, CRLF_BYTES)) {
					MailMessage mailMessage = new MailMessage(CRLF_BYTES);
					mailMessage.writeLine(LineData);
					LineData = mailMessage.toByteArray();
				}
			}
			
			// Because the boundary was consumed as a delimiter, a following line starting with
			// "--" is the tail of the closing "--boundary--" and ends the scan.
			if(MailMessage.startsWith(LineData, ByteUtil.toAsciiBytes("--"))) {
				break;
			}

            MimePart newPart = createPart(); // use virtual factory

			// Loaded a line starting with CR+LF - use the rest as header bytes.
			if(MailMessage.startsWith(LineData, CRLF_BYTES))
			{
				MailMessage mailMessage = new MailMessage();
				// The header block after the boundary starts with the CR LF that ended the
				// boundary line, so 2 bytes are skipped and a CR LF is appended.
				mailMessage.writeRange(LineData, 2, LineData.length - 2); // Skip leading CR+LF
				mailMessage.writeLine(CRLF_BYTES);
				boundaryBytes = mailMessage.toByteArray();
			}
			else {
				// A part whose first line is not a header block gets no headers.
				boundaryBytes = EMPTY_BYTES;
			}

			applyHeaders(newPart);

			newPart.startOffset = streamReader.getPosition();
			streamReader.setIncludeDelimiter(true); // We are about to do more boundary scanning.
			streamReader.setDelimiter(ByteUtil.toBytes(sb));

			if(streamReader.foundDelimiter() == false) {
				// No closing boundary found for this part.
				if (getAllowMissingBoundary()) {
					// With AllowMissingBoundary, a part lacking its closing boundary runs to the
					// reader's current position and is the last part.
					newPart.bodyLength = streamReader.getPosition() - newPart.startOffset;
					addPart(newPart);
					break;
				}

				throw new Pop3Exception(282, "No MIME-boundary found.");
			}

			// With start 100, reader position 157 after "--abc" and boundaryLen 7, the body length
			// is 50. This excludes the CR LF and the boundary.
			newPart.bodyLength = (streamReader.getPosition() - newPart.startOffset - boundaryLen);
			addPart(newPart);
		}
	}
	else {
		// No boundary. Only one part - the root part.
		rootPart.bodyLength = (messageLength - rootPart.startOffset);
		// Without a boundary the root part itself is the only entry in parts, with its body
		// running to the end of the message.
		parts.add(rootPart);
	}

	// Leave stream in an undamaged state by undoing all reads on the underlying stream.
	try {
		if(rawMessageStream.markSupported()) {
			rawMessageStream.reset();
		}
		else {
			rawMessageStream.skip(-streamReader.getUnreadCount());
		}
	}
	catch(IOException e) {
		throw new Pop3Exception(e);
	}
}

/**
 * Factory methods that subclasses override to return their own MimePart types; createPart is
 * called once per parsed part.
 */
protected MimePart createRootPart() {
    return new MimePart(false, this);
}

protected MimePart createPart() {
    return new MimePart(false, this); // Virtual, so we can inherit from MimePart without breaking the framework
}

/**
 * Returns the part's headers as CR LF terminated lines. When building the root headers it first
 * gives the root a random boundary (boundaryPrefix plus formatted hex) if it has none, and the
 * content type multipart/mixed if it has none. It also inserts MIME-Version 1.0 at the front when
 * that header is absent. Values are folded at 70 columns unless DontFoldHeaders is set.
 */
private String buildHeaders(MimePart part) throws Pop3Exception {
	if (part == rootPart && getBoundary().length() == 0) {
		setBoundary(boundaryPrefix + ByteUtil.formatBoundary(ByteUtil.prefixWith(1, ByteUtil.toHex(random.nextInt()))));
	}
	if (part == rootPart && part.getContentType().equals("")) {
		part.setContentType("multipart/mixed");
	}

	StringBuffer headers = new StringBuffer();
	Vector headerVector = part.getHeaders();
	if (part == rootPart) {
        Vector allHeaders = part.getHeaders();

		// We have to include the "MIME-Version" header.
		if (!HeaderParser.hasHeader(allHeaders, "MIME-Version")) {
			allHeaders.insertElementAt(new NamedText("MIME-Version", "1.0"), 0);
		}
	}

	for (int i = 0; i < headerVector.size(); i++) {
		NamedText nv = (NamedText)headerVector.elementAt(i);
		String header = nv.getName() + ": ";

		if(dontFoldHeaders == false) {
			headers.append(headerCodec.foldHeader(header, nv.getValue(), 70));
		}
		else {
			headers.append(header + nv.getValue());
		}
        headers.append("\r\n");
	}

	return headers.toString();
}

/**
 * Decodes boundaryBytes as text, parses the header lines and passes each value through
 * encodeValue. It reports each header to the listener, then stores the list on the part.
 */
private void applyHeaders(MimePart part) {
    String text = headerCodec.decodeBytes(boundaryBytes);
	Vector headerVector = new Vector();
	HeaderParser.parseHeaders(headerVector, text);

	for (int i = 0; i < headerVector.size(); i++) {
		NamedText myNamedText = (NamedText) headerVector.elementAt(i);
		myNamedText.setValue(headerCodec.encodeValue(myNamedText.getValue()));
	}

	// parts.size() is read before addPart runs, so it equals the index the new part will get; -1
	// marks the root.
	int mpi = parts.size();
	if (part == rootPart) {
		mpi = -1;
	}
	for (int i = 0; i < headerVector.size(); i++) {
        NamedText nv = (NamedText)headerVector.elementAt(i);
		notifyData(mpi, nv.getName(), ByteUtil.toAsciiBytes(nv.getValue()));
	}

	part.setHeadersFull(headerVector, true, part == rootPart);
}
private void writePart(OutputStream output, int i) throws Pop3Exception {
	writePartBody(output, getPart(i));
}
/**
 * The body comes from the part's stream if it has one, else from its file path, else from
 * part.body. It is encoded by the part's encoding type onto the output. The input is closed
 * afterwards in every case, including the part's own stream.
 */
private void writePartBody(OutputStream output, MimePart part) throws Pop3Exception {
	InputStream input = null;
	try {
		if(part.getStream() != null) {
			input = part.getStream();
		}
		else if(part.getFilePath().length() > 0) {
			try {
				input = new BufferedInputStream(new FileInputStream(part.getFilePath()));
			}
			catch(IOException e) {
				throw new Pop3Exception(4, "Could not open file \"" + part.getFilePath() + "\" for read.");
			}
		}
		else {
			input = new ByteArrayInputStream(part.body);
		}

		int len = part.getLength();
		// This part's share of the progress percentage. With totalSize 1001 and parts of 400 and
		// 600 bytes, the first spans 0 to 39 and the second 39 to 98. The long cast keeps len *
		// 100 from overflowing int.
		int previousProgress = (int)(((long)len * 100) / totalSize);

		parseState.input = new PartStream(input, len, bytesWritten, bytesWritten + previousProgress, this, adapter); // This part's share of the progress
		parseState.output = output;
		bytesWritten += previousProgress;

		try {
			switch(part.getEncodingType()) {
				case 1: { // quoted-printable
					parseState.encodeQuotedPrintable();
					break;
				}
				case 2: { // base64
					parseState.encodeBase64();
					break;
				}
				default: {
					byte[] buf = new byte[20000];
					int numRead;
					while ((numRead = parseState.input.read(buf)) > 0) {
						parseState.output.write(buf, 0, numRead);
					}
					break;
				}
			}
		}
		catch (IOException e) {
			throw new Pop3Exception(304, "Could not write to file.");
		}
	}
	finally
	{
		if(parseState.input != null) {
			try {
				parseState.input.close();
			}
			catch(IOException e) {
			}
		}
		parseState.input = null;
		parseState.output = null;
	}
}
void setWriteLeadingCrlf(boolean b) {
	writeLeadingCrlf = b;
}
private static void writeBytes(OutputStream output, byte[] chunk) throws Pop3Exception {
	writeBytes(output, chunk, 0, chunk.length);
}
/**
 * Any exception during the write is reported as error 304.
 */
private static void writeBytes(OutputStream output, byte[] chunk, int offset, int amountToWrite) throws Pop3Exception {
	try {
		output.write(chunk, offset, amountToWrite);
	}
	catch (Exception e) {
		throw new Pop3Exception(e, 304, "Could not write to file.");
	}
}
/**
 * Writes the optional root headers, then for each part: CR LF, the part headers, a blank line, the
 * body, CR LF and "--boundary". The closing "--\r\n" turns the last boundary into the end marker.
 * buildHeaders runs even when headers are not written, because it assigns the boundary used below.
 * With no parts, nothing follows the headers.
 */
private void writeMessage(OutputStream output) throws Pop3Exception {
	String headers = buildHeaders(rootPart); // Combine all of the headers

	if(includeHeaders) {
		writeBytes(output, ByteUtil.toBytes(headers));
	}

	if (parts.size() > 0) {
		if (writeLeadingCrlf) {
			writeBytes(output, CRLF_BYTES);
		}
        byte[] separator = ByteUtil.toBytes("--" + getBoundary());
        writeBytes(output, separator); // Write the leading boundary

		bytesWritten = 0; // Nothing so far

		// Starting at 1 keeps the progress division in writePartBody from dividing by zero when
		// every part is empty.
		totalSize = 1;
		for(int i = 0; i < parts.size(); i++) {
			totalSize += getPartSize(i);
		}

		for (int i = 0; i < parts.size(); i++) {
			MimePart part = getPart(i);
			writeBytes(output, CRLF_BYTES);
			writeBytes(output, ByteUtil.toBytes(buildHeaders(part)));

			writeBytes(output, CRLF_BYTES);
			writePart(output, i);
			writeBytes(output, CRLF_BYTES);
            writeBytes(output, separator); // Write a boundary after this part.  This may be the end boundary.
		}
		writeBytes(output, ByteUtil.toBytes("--\r\n")); // Terminate this last boundary
	}
}
public void perform(int actionType) throws Pop3Exception {
	performAction(actionType);
}

/**
 * The busy check and claim happen under the adapter lock, so a second call fails with error 284
 * while one is running. The finally block closes only the streams this method opened, not the
 * caller's direct input (6) or output (7). It records lastAction and clears action even when the
 * action failed.
 */
private void performAction(int actionType) throws Pop3Exception {
	synchronized (adapter) {
		if (action != 0) {
			throw new Pop3Exception(284, "Busy performing current action.");
		}

		action = actionType;
	}

	InputStream input = null; OutputStream output = null;

	try {
		switch (actionType) {
			case 4: // encode to memory
				output = new ByteArrayOutputStream();
				writeMessage(output);
				rootPart.body = ((ByteArrayOutputStream)output).toByteArray();
				break;
			case 7: { // write to stream
				output = outputStream;
				writeMessage(output);
				break;
			}
			case 3: { // encode to file
				// For encode to file, the root body holds the target path bytes, and it is left
				// unchanged.
				output = new BufferedOutputStream(new FileOutputStream(ByteUtil.bytesToString(rootPart.body)));
				writeMessage(output);
				break;
			}
			case 2: // read from memory
				// The header bytes come from the current MIME type before reset replaces the root
				// part. The saved body is then restored so getBody and writeEncodedPart can reach
				// the source again.
				savedBody = rootPart.body;
				if (headerCodec.getCharset().length() > 0) {
					boundaryBytes = TextEncoder.encodeWithCharset(getMimeType(), headerCodec.getCharset());
				}
				else {
					boundaryBytes = TextEncoder.encodeDefault(getMimeType());
				}

				input = new ByteArrayInputStream(rootPart.body);
				reset();
				rootPart.body = savedBody;
				parse(input, savedBody.length);

				break;
			case 1: { // read from file
				savedBody = rootPart.body; // Save the File path String
				if (headerCodec.getCharset().length() > 0) {
					boundaryBytes = TextEncoder.encodeWithCharset(getMimeType(), headerCodec.getCharset());
				}
				else {
					boundaryBytes = TextEncoder.encodeDefault(getMimeType());
				}
				// A file that cannot be opened surfaces as error 303 from the catch below.
				String filePath = ByteUtil.bytesToString(savedBody); // Retrieve File path String
				input = new BufferedInputStream(new FileInputStream(filePath));
				reset();
				rootPart.body = savedBody; // Put it back for the next call...
                parse(input,  new File(filePath).length());

				break;
			}
			case 6: { // read from direct stream
				savedBody = rootPart.body;
				if(headerCodec.getCharset().length() > 0) {
					boundaryBytes = TextEncoder.encodeWithCharset(getMimeType(), headerCodec.getCharset());
				}
				else {
					boundaryBytes = TextEncoder.encodeDefault(getMimeType());
				}
				input = sourceStream;
				reset();
				rootPart.body = savedBody; // Put it back for the next call
				// The bytes currently available are used as the message length.
				parse(input, input.available());
				
				break;
			}
			case 5: // reset
				reset();
				break;
			default:
				break;
		}
	} catch (IOException e) {
		throw new Pop3Exception(303, "Could not open file.");
	} finally {
		if (null != input && 6 != actionType) {
			try {
				input.close();
			} catch(IOException e) {
			}
		}
		if (null != output && 7 != actionType) {
			try {
				output.close();
			} catch(IOException e) {
			}
		}
		input = null; // free resource references
		output = null;
		lastAction = actionType;
		action = 0;
	}
}

    /**
     * Called from applyHeaders with the part index (-1 for the root), header name and ASCII value
     * bytes.
     */
    public void notifyData(int partIdx, String name, byte[] value) {
    	if (listener != null) {
	        listener.onData(partIdx, name, value);
        }
    }

	public void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	/**
	 * No maxParts check is made here; parse's loop enforces the limit.
	 */
	public void addPart(MimePart r) {
		parts.add(r);
	}

}
