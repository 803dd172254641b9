/*
 * Runs a POP3 session over the inherited line-based connection. Public calls such as login,
 * fetchMessage and listMessages map to numbered actions, and executeAction runs them one at a
 * time, guarded by actionLock and currentAction. Commands go out through sendCommand, which
 * requires a reply starting with "+". Multi-line replies are not read inline: the action sets
 * responseMode, and onDataIn handles each received line as a header, a body line or a LIST/UIDL
 * entry. When the reply ends, onDataIn clears the mode, which is what waitForResponse waits for.
 * After a fetch, parseHeaders copies the collected headers into the subject, from, to and related
 * fields, and events go to an optional MailEventListener.
 */
package SelteVia;

import java.io.OutputStream;
import java.util.Vector;

public class Pop3Client
extends MailProtocolClient
{
	protected static final byte[] okPrefix = ByteUtil.toAsciiBytes("+");
	protected static final byte[] stlsCommand = ByteUtil.toAsciiBytes("STLS" + "\r\n");

	/**
	 * Holds the greeting text from "<" onward. It is null after connecting until a greeting
	 * containing "<" is read, and in that case apopDigest fails.
	 */
	private String apopTimestamp = "";
	/**
	 * 0 means idle; otherwise this holds the number of the action executeAction is running.
	 */
	private int currentAction = 0;
	/**
	 * 0 passes single-line replies to the superclass, 1 parses headers, 2 handles body lines, 3
	 * handles LIST entries and 4 handles UIDL entries.
	 */
	private int responseMode = 0;
	private int messageCount = 0;
	private long mailboxSize = 0;
	private int messageNumber = 1;
	/**
	 * 0 sends RETR for the whole message and a positive value sends TOP with that many lines. -1
	 * is set only while fetchHeaders runs and asks for headers alone.
	 */
	private int topLines = 0;
	private boolean includeHeaders = false;
	private long bytesReceived;
	private String customCommand = "";
	private String username = "";
	private String password = "";
	private String authIdentity = "";
	private boolean autoDecodeHeaders = true;
	private String lastHeaderName = "";
	private Vector headers = new Vector();
	private MailMessage message = null;
	private int messageSize = 0;
	private String uniqueId = null;
	/**
	 * True when the next data begins a line, so a leading dot there is either a terminator or
	 * dot-stuffing.
	 */
	private boolean dotPending = false;
	private boolean populateMessageSize = false;
	/**
	 * -1 means no limit on the number of headers stored.
	 */
	private int maxHeaders = -1;
	private Vector recipients = new Vector();
	/**
	 * The raw value of the previous header line, used to join folded encoded words.
	 */
	private String previousRawHeader = "";
	private String subject = "";
	private String from = "";
	private String date = "";
	private String cc = "";
	private String replyTo = "";
	private String to = "";
	private String charset = "";
	private boolean allowTerminationOctet = false;
	private MailEventListener listener = null;
	private boolean populateMessageText = true;
	/**
	 * Whether the last named header was stored, so its continuation lines are stored or dropped
	 * along with it.
	 */
	private boolean lastHeaderKept = false;

	public Pop3Client(Object customListener, Object scriptContext)
	{
		super(customListener, scriptContext);

		if (customListener instanceof MailEventListener)
			this.listener = (MailEventListener)customListener;

		setLineTerminator(lineEnd);

		try
		{
			// Failures here are ignored, so construction itself never throws.
			setBufferSize(262144);

			setRemotePort(110);
		}

		catch (Pop3Exception e) {}

		defaultPort = 110;
	}

	@Override
	public void setListener(Object customListener)
	{
		if (customListener instanceof MailEventListener)
			this.listener = (MailEventListener)customListener;

		super.setListener(customListener);
	}

	@Override
	public void setMode(
		int mode)
	throws Pop3Exception
	{
		// Mode 6 is refused with error 702; every other mode goes to the superclass.
		if (mode == 6)
			throw new Pop3Exception(
				702, "This functionality is not available in the Java " +
				"edition.");

		super.setMode(mode);
	}

	@Override
	protected String config(
		SettingsReader reader)
	throws Pop3Exception
	{
		// Each key returns its current value as text when queried and stores the new value
		// otherwise. Keys not matched here go to the superclass.
		if (reader.matches("MaxHeaders"))
		{
			if (reader.isQuery())
				return "" + maxHeaders;

			maxHeaders = reader.intValue();
		}

		else if (reader.matches("IncludeHeaders"))
		{
			if (reader.isQuery())
				return "" + includeHeaders;

			includeHeaders = reader.booleanValue();
		}

		else if (reader.matches("GetMessageSize"))
		{
			if (reader.isQuery())
				return "" + populateMessageSize;

			populateMessageSize = reader.booleanValue();
		}

		else if (reader.matches("AuthorizationIdentity"))
		{
			if (reader.isQuery())
				return "" + authIdentity;

			authIdentity = reader.stringValue();
		}

		else if (reader.matches("AutoDecodeHeaders"))
		{
			if (reader.isQuery())
				return "" + isAutoDecodeHeaders();

			setAutoDecodeHeaders(reader.booleanValue());
		}

		else if (reader.matches("PopulateMessageText"))
		{
			if (reader.isQuery())
				return "" + populateMessageText;

			populateMessageText = reader.booleanValue();
		}

		else if (reader.matches("charset") || reader.matches("encoding"))
		{
			// The charset is kept here so that resetState can apply it to the codec at the start
			// of each action. It is also passed on to the superclass.
			if (!reader.isQuery())
				charset = reader.textValue();

			return super.config(reader);
		}

		else if (reader.matches("AllowTerminationOctetInBody"))
		{
			if (reader.isQuery())
				return "" + allowTerminationOctet;

			allowTerminationOctet = reader.booleanValue();
		}

		else
		{
			return super.config(reader);
		}

		return "";
	}

	public void login()
	throws Pop3Exception
	{
		runAction(1);
	}

	public void deleteMessage()
	throws Pop3Exception
	{
		runAction(4);
	}

	@Override
	public void disconnect()
	throws Pop3Exception
	{
		runAction(2);
	}

	public void reset()
	throws Pop3Exception
	{
		runAction(5);

		// Cleared after RSET, so later actions reset the codec without a charset.
		charset = "";
	}

	@Override
	public void interrupt()
	throws Pop3Exception
	{
		// Clearing responseMode under the lock ends the waitForResponse loop and stops onDataIn
		// from treating lines as multi-line data.
		synchronized (actionLock)
		{
			super.interrupt();

			responseMode = 0;
		}
	}

	public void fetchMessage()
	throws Pop3Exception
	{
		// The expected size is fetched before action 3 starts, because getMessageSize runs action
		// 10 itself, and executeAction rejects a nested action as busy.
		transferStats[1].expected =
			populateMessageSize ?
			getMessageSize() : 0;

		runAction(3);
	}

	public void fetchHeaders()
	throws Pop3Exception
	{
		// With topLines temporarily -1, action 3 sends "TOP n 0". The finally block restores the
		// caller's value even when the fetch fails.
		int topLines = this.topLines;

		this.topLines = -1;

		try
		{
			runAction(3);
		}

		finally
		{
			this.topLines = topLines;
		}
	}

	public void listMessages()
	throws Pop3Exception
	{
		runAction(7);
	}

	public void listUniqueIds()
	throws Pop3Exception
	{
		runAction(8);
	}

	public String encodeText(
		String text)
	throws Pop3Exception
	{
		return CommandEncoder.encode(text);
	}

	public void downloadTo(
		OutputStream out)
	throws Pop3Exception
	{
		setOutputStream(out);

		// Clearing localFile means the fetch does not call openLocalFile, since that happens only
		// when localFile is non-empty.
		if (outputStream != null)
			localFile = "";
	}

	private void sendCommand(
		String command)
	throws Pop3Exception
	{
		// A null command only reads a reply, as for the greeting, and produces no outgoing trace.
		// Any reply starting with "+" passes, which covers both "+OK" and "+ " challenges.
		if (command != null)
			synchronized (actionLock)
			{
				fireTrace(0, command);
			}

		sendAndReceive(command, "\r\n");

		synchronized (actionLock)
		{
			fireTrace(1, lastReply);
		}

		if (!lastReply.startsWith("+"))
			throw new Pop3Exception(
				171, "POP protocol error. " + lastReply + ".");
	}

	private void parseHeaders()
	{
		// If a header appears more than once, the last occurrence wins; each To and Cc adds its
		// unfolded addresses to the recipients.
		for (int index = 0; index < headers.size(); index++)
		{
			NamedText nt = (NamedText)headers.get(index);

			if (nt.hasName("subject"))
				subject = nt.getValue();
			else if (nt.hasName("from"))
				from = nt.getValue();
			else if (nt.hasName("date"))
				date = nt.getValue();
			else if (nt.hasName("cc"))
				RecipientUtil.addRecipients(recipients, cc = nt.getValue(), 1);
			else if (nt.hasName("reply-to"))
				replyTo = nt.getValue();
			else if (nt.hasName("to"))
				RecipientUtil.addRecipients(recipients, to = nt.getValue(), 0);
		}
	}

	/**
	 * A fresh MailMessage receives the fetched lines. Recipients are cleared separately by action
	 * 3.
	 */
	private void clearMessage()
	{
		to = "";
		replyTo = "";
		cc = "";
		date = "";
		from = "";
		subject = "";
		lastHeaderName = "";
		lastHeaderKept = false;

		headers.clear();

		message = new MailMessage();
	}

	/**
	 * Holds actionLock and calls waitForEvent repeatedly until onDataIn or interrupt sets
	 * responseMode back to 0.
	 */
	private void waitForResponse()
	throws Pop3Exception
	{
		synchronized (actionLock)
		{
			setWaiting(true);

			while (responseMode != 0)
			{
				waitForEvent();
			}
		}

		setWaiting(false);
	}

	/**
	 * For "+OK 2 320", the space search from index 5 finds the space after the count. That gives
	 * messageCount "2" from index 4 and mailboxSize 320 from the rest.
	 */
	private void readStat()
	throws Pop3Exception
	{
		sendCommand("STAT");

		int pos = lastReply.indexOf(' ', 5);

		messageCount = Integer.parseInt(
			lastReply.substring(4, pos));

		mailboxSize = Long.parseLong(
			lastReply.substring(pos + 1));
	}

	@Override
	void resetState()
	{
		// Restores the stored charset on the codec at the start of each action.
		super.resetState();

		codec.reset();
		codec.setCharset(charset);
	}

	public boolean isIdle()
	{
		return currentAction == 0;
	}

	public void runAction(
		int action)
	throws Pop3Exception
	{
		executeAction(action);
	}

	/**
	 * Action 0 only processes pending events. Any other action is rejected with 174 while another
	 * one is running, and currentAction is cleared again in the finally block.
	 */
	private void executeAction(
		int action)
	throws Pop3Exception
	{
		if (action == 0)
		{
			processEvents();

			return;
		}

		synchronized (actionLock)
		{
			if (currentAction != 0)
				throw new Pop3Exception(
					174, "Busy performing current action.");

			resetState();

			currentAction = action;
		}

		try
		{
			switch (action)
			{
				case 1:

					if (!isConnected())
						connectServer();

					switch (authMechanism)
					{
						case 0:

							sendCommand("USER " + username);
							sendCommand("PASS " + password);
							break;

						case 1:

							String command = "AUTH CRAM-MD5";

							sendCommand(command);
							// The server's challenge is the text after the first space of the "+ "
							// reply.
							sendCommand(
								ByteUtil.toText(
								cramMd5Response(
								ByteUtil.toBytes(
								lastReply.substring(
								lastReply.indexOf(" ") + 1)), username, password)));

							break;

						case 2:

							command = "AUTH NTLM";

							sendCommand(command);

							String type1 = buildAuthToken(
								"NTLM", username, password,
								getRemoteHost(), "");

							sendCommand(type1);

							// The server's NTLM challenge is taken from the reply and used to
							// build the final token.
							String type2 = lastReply.substring(lastReply.indexOf(" ") + 1);

							String type3 = buildAuthToken(
								"NTLM", username, password,
								getRemoteHost(), type2);

							sendCommand(type3);
							break;

						case 3:

							// Requires the timestamp captured from the greeting by readGreeting.
							command = "APOP " + username +
								" " + apopDigest();

							sendCommand(command);

							break;

						case 4:

							PlainAuth plain = new PlainAuth();

							plain.setMode(1);

							command = "AUTH PLAIN " +
								plain.createResponse(username, password, authIdentity);

							sendCommand(command);
							break;

						case 5:

							DigestMd5Auth requestMessage = new DigestMd5Auth();

							requestMessage.setMode(1);
							requestMessage.setDigestUri("pop/" + getClientName());

							command = "AUTH DIGEST-MD5";

							sendCommand(command);

							String val = lastReply.substring(lastReply.indexOf(" ") + 1);

							requestMessage.setChallenge(val);

							command = requestMessage.createResponse(
								username, password, authIdentity).
								replaceAll("\r\n", "");

							// Line breaks are stripped because the response must be sent as a
							// single command line.
							sendCommand(command);

							// A response-auth challenge from the server is answered with an empty
							// line.
							if (!lastReply.startsWith("+OK"))
								sendCommand("");

							break;

						case 6:

							command = "AUTH GSSAPI";

							String serviceName = getKerberosSpn();

							// Without a configured SPN, the service name defaults to "POP3/"
							// followed by the remote host.
							if ((serviceName == null) ||
								(serviceName.length() == 0))
								serviceName = "POP3/" + getRemoteHost();

							sendCommand(command);

							String init = buildAuthToken(
								"Kerberos", username, password, serviceName, "");

							sendCommand(init);

							String tgt = ByteUtil.substringFrom(lastReply, lastReply.indexOf(" ") + 1);

							sendCommand(kerberosResponse(tgt, username));
							break;

						default:

							break;
					}

					// After any successful login, STAT fills messageCount and mailboxSize.
					readStat();

					break;

				case 2:

					if (isConnected())
					{
						try
						{
							synchronized (actionLock)
							{
								fireTrace(2, "Forcing disconnection from " +
									"POP server.");
							}

							sendCommand("QUIT");
						}

						finally
						{
							// The connection is marked closed even if QUIT fails.
							setConnected(false);
						}
					}

					break;

				case 3:

					String command = null;

					recipients.clear();

					synchronized (actionLock)
					{
						clearMessage();

						// For example, message 3 with topLines 5 sends "TOP 3 5", and with
						// topLines 0 it sends "RETR 3".
						if (topLines == -1)
							command = "TOP " + messageNumber + " 0";
						else if (topLines == 0)
							command = "RETR " + messageNumber;
						else
							command = "TOP " + messageNumber + " " + topLines;
					}

					sendCommand(command);

					// The mode is set only after the positive reply, so the lines that follow go
					// to header parsing in onDataIn.
					responseMode = 1;

					bytesReceived = 0;

					// When headers are included, the file is opened now so headers are written to
					// it; otherwise finishMessage opens it when the body starts.
					if (includeHeaders)
					{
						if (localFile.length() != 0)
						{
							try
							{
								openLocalFile(0);
							}

							catch (Pop3Exception e)
							{
								setLastError(e);

								reportError(e);
							}
						}

						fireStartTransfer(1);
					}

					waitForResponse();

					parseHeaders();

					break;

				case 4:

					command = "DELE " + messageNumber;

					sendCommand(command);
					// Refreshes the counts after DELE.
					readStat();
					break;

				case 5:

					sendCommand("RSET");

					break;

				case 6:

					if (customCommand.length() > 0)
						sendCommand(customCommand);

					break;

				case 7:

					sendCommand("LIST");

					responseMode = 3;

					waitForResponse();

					break;

				case 8:

					sendCommand("UIDL");

					responseMode = 4;

					waitForResponse();

					break;

				case 9:

					// Actions 9 to 11 serve getMailboxSize, getMessageSize and getUniqueId, which
					// read lastReply afterwards.
					readStat();

					break;

				case 10:

					command = "LIST " + messageNumber;

					sendCommand(command);

					break;

				case 11:

					command = "UIDL " + messageNumber;

					sendCommand(command);

					break;

				default:

					break;
			}

		}

		finally
		{
			synchronized (actionLock)
			{
				try
				{
					// An error recorded during event handling is raised here. Code 201 first
					// closes the connection, ignoring any failure while closing.
					if (pendingError != null)
					{
						if (pendingError.getCode() == 201)
						{
							try
							{
								closeConnection(false, true);

							}

							catch (Pop3Exception e) {}
						}

						raisePendingError();
					}
				}

				finally
				{
					// Runs even if raisePendingError throws, so the client never stays busy.
					currentAction = 0;

					actionFinished();
				}
			}
		}
	}

	@Override
	void initDefaults()
	{
		protocolType = 3;
	}

	private void connectServer()
	throws Pop3Exception
	{
		messageCount = 0;
		mailboxSize = 0;
		// Null marks "no timestamp yet" until readGreeting finds one.
		apopTimestamp = null;

		fireTrace(2, "Connecting to mail server.");

		prepareConnect();

		setMessageNumber(1);

		// Prevents reading the greeting a second time after an STLS upgrade, which already read it
		// in plain text.
		boolean greetingRead = false;

		// on the standard port the automatic mode upgrades the plain connection with STLS
		switch (getSslStartMode())
		{
			case 0:

				if (getRemotePort() != 110)
				{
					startSsl();

					break;
				}

			case 2:

				readGreeting();

				greetingRead = true;

				sendCommand("STLS");

				startSsl();

				break;

			case 1:

				startSsl();

				break;

			default:

				break;
		}

		if (!greetingRead)
			readGreeting();
	}

	/**
	 * For a greeting ending in "<1.2@host>", the timestamp becomes "<1.2@host>", including the
	 * angle brackets.
	 */
	private void readGreeting()
	throws Pop3Exception
	{
		sendCommand((String)null);

		int pos = lastReply.indexOf("<");

		if (pos > -1)
			apopTimestamp = lastReply.substring(pos);
	}

	/**
	 * The digest is computed from the greeting timestamp followed by the password.
	 */
	private String apopDigest()
	throws Pop3Exception
	{
		if (apopTimestamp == null)
			throw new Pop3Exception(10000, "APOP timestamp not found.");

		return
			ByteUtil.convert(8, ByteUtil.convert(6,
			(apopTimestamp + password)));
	}

	public void setAutoDecodeHeaders(
		boolean decode)
	{
		autoDecodeHeaders = decode;
	}

	public boolean isAutoDecodeHeaders()
	{
		return autoDecodeHeaders;
	}

	public Vector getRecipients()
	{
		return recipients;
	}

	public String getClientName()
	{
		return getRemoteHost();
	}

	public void setTargetFile(
		String targetFile)
	throws Pop3Exception
	{
		setLocalFile(targetFile);
	}

	public int getPort()
	{
		return getRemotePort();
	}

	public void setPort(
		int port)
	throws Pop3Exception
	{
		setRemotePort(port);
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(
		String username)
	{
		this.username = (username == null ? "" : username);
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(
		String password)
	{
		this.password = (password == null ? "" : password);
	}

	/**
	 * The id is cached until the message number changes. For "+OK 1 abc", the text after the space
	 * found from index 4 gives "abc". On failure, the error is reported, "" is returned and
	 * nothing is cached.
	 */
	public String getUniqueId()
	{
		if (!isConnected())
			return "";

		if (uniqueId == null)
		{
			try
			{
				executeAction(11);

				uniqueId = lastReply.substring(
					lastReply.indexOf(' ', 4) + 1);
			}

			catch (Exception e)
			{
				reportError(new Pop3Exception(e));

				return "";
			}
		}

		return uniqueId;
	}

	public int getMessageCount()
	{
		return messageCount;
	}

	/**
	 * STAT is sent on every call; if it fails, the last known size is returned.
	 */
	public long getMailboxSize()
	{
		try
		{
			executeAction(9);
		}

		catch (Exception e)
		{
			reportError(new Pop3Exception(e));
		}

		return mailboxSize;
	}

	public int getMessageNumber()
	{
		return messageNumber;
	}

	/**
	 * Values below 1 become 1. The cached size, id and message belong to the old number, so they
	 * are dropped.
	 */
	public void setMessageNumber(
		int messageNumber)
	{
		synchronized (actionLock)
		{
			this.messageNumber = (messageNumber < 1 ? 1 : messageNumber);

			headers.clear();

			message = null;
			messageSize = 0;
			uniqueId = null;
		}
	}

	/**
	 * 0 means not fetched yet, so a message whose size really is 0 is queried again on each call.
	 * For "+OK 2 1200", the size is 1200.
	 */
	public int getMessageSize()
	{
		if (!isConnected())
			return 0;

		if (messageSize == 0)
		{
			try
			{
				executeAction(10);

				messageSize = Integer.parseInt(
					lastReply.substring(
					lastReply.indexOf(' ', 4) + 1));
			}

			catch (Exception e)
			{
				reportError(new Pop3Exception(e));
			}
		}

		return messageSize;
	}

	public int getTopLines()
	{
		return topLines;
	}

	public void setTopLines(
		int topLines)
	{
		// Negative values become 0 (full RETR), so -1 can only come from fetchHeaders.
		this.topLines = (topLines > 0 ? topLines : 0);
	}

	public boolean isIncludeHeaders()
	{
		return includeHeaders;
	}

	public void setIncludeHeaders(
		boolean includeHeaders)
	{
		this.includeHeaders = includeHeaders;
	}

	public void sendCustomCommand(
		String command)
	throws Pop3Exception
	{
		this.customCommand = (command == null ? "" : command);

		executeAction(6);
	}

	public Vector getHeaders()
	{
		synchronized (actionLock)
		{
			// Returns the live vector, which the next fetch clears and refills.
			return headers;
		}
	}

	public String getMessageText()
	{
		synchronized (actionLock)
		{
			if (message == null)
				return "";

			try
			{
				// Falls back to toString if the text cannot be produced.
				return message.getText();
			}

			catch (Pop3Exception p3e)
			{
				return message.toString();
			}
		}
	}

	public String getHeadersText()
	{
		String text = "";

		// A line such as "Subject: hi\r\n" is rebuilt for each entry. Entries with an empty name
		// get no "name:" prefix.
		for (int index = 0; index < headers.size(); index++)
		{
			if (((NamedText)headers.elementAt(index)).getName().length() > 0)
				text += ((NamedText)headers.elementAt(index)).getName() + ":";

			text += (" " + ((NamedText)headers.elementAt(
				index)).getValue() + "\r\n");
		}

		return text;
	}

	public byte[] getMessageBytes()
	{
		return message == null ? emptyBytes : message.getBytes();
	}

	public String getSubject()
	{
		return subject;
	}

	public String getFrom()
	{
		return from;
	}

	public String getDate()
	{
		return date;
	}

	public String getCc()
	{
		return cc;
	}

	public String getReplyTo()
	{
		return replyTo;
	}

	public String getTo()
	{
		return to;
	}

	@Override
	public void onConnectionStatus(
		String key,
		int type,
		String localeId,
		String localeServer)
	{
		// Only key, type and localeId are forwarded; localeServer is not passed on.
		if (listener != null)
			listener.connectionStatus(key, type, localeId);
	}

	@Override
	public void onConnected(
		int funcType,
		String localeId)
	{
		if (funcType == 0)
			fireTrace(2, "Connected.");
		else
			reportError(new Pop3Exception(172,
				"Error communicating with server."));
	}

	@Override
	public void onDisconnected(
		int funcType,
		String localeId)
	{
		if (funcType == 0)
			fireTrace(2, "Disconnected.");
		else
			reportError(new Pop3Exception(172,
				"Error communicating with server."));
	}

	/**
	 * Moves from headers to body. dotPending starts true because the next line begins a line, and
	 * the file is opened here only if the header phase did not open it.
	 */
	private void finishMessage()
	{
		if (!includeHeaders)
		{
			if (localFile.length() != 0)
			{
				try
				{
					openLocalFile(0);
				}

				catch (Pop3Exception e)
				{
					setLastError(e);

					reportError(e);
				}
			}
		}

		dotPending = true;
		responseMode = 2;

		fireStartTransfer(1);

		previousRawHeader = "";
	}

	@Override
	public void onDataIn(
		byte[] data,
		boolean terminated)
	{
		// A lone "." in header mode, for example after "TOP n 0" with no blank line, switches to
		// body mode first. It then falls into case 2, where it ends the message.
		if ((responseMode == 1) && terminated &&
			(data.length == 1) && (data[0] == '.'))
				finishMessage();

		switch (responseMode)
		{
			case 0:

				super.onDataIn(data, terminated);
				break;

			case 1:

				if (includeHeaders)
				{
					try
					{
						writeOutput(data, (terminated ? lineEnd : emptyBytes));
					}

					catch (Pop3Exception e)
					{
						setLastError(e);

						reportError(e);
					}

					if (message != null && populateMessageText)
					{
						message.append(data).appendSeparator(
							(terminated ? lineEnd : emptyBytes));
					}
				}

				if (terminated)
				{
					// an empty line ends the header block
					if (data.length == 0)
					{
						// The expected size shrinks by each line plus its line ending so progress
						// reflects the body. The guards keep it from going below 0.
						if (transferStats[1].expected >= getEolBytes().length)
							transferStats[1].expected -= getEolBytes().length;

						finishMessage();

						break;
					}

					else if (transferStats[1].expected >= (data.length + getEolBytes().length))
						transferStats[1].expected -= (data.length + getEolBytes().length);

					String line = ByteUtil.bytesToString(data);
					String headerName = HeaderParser.getName(line);
					String headerValue = HeaderParser.getValue(line);
					// The raw value is kept so that handleHeaderLine can detect adjacent encoded
					// words across folded lines.
					String origValue = headerValue;

					if (autoDecodeHeaders)
						headerValue = codec.decodeHeader(headerValue);

					handleHeaderLine(headerName, headerValue, origValue);

					if (headerName.length() > 0)
						lastHeaderName = headerName;

					// lastHeaderName is unchanged on continuation lines, so a folded Content-Type
					// also updates the codec charset.
					if (lastHeaderName.equalsIgnoreCase("Content-Type"))
					{
						codec.setContentType(headerValue);

						if (message != null)
							message.setCharset(codec.getCharset());
					}
				}

				break;

			case 2:

				int length = data.length;

				// a lone "." ends the message, otherwise a leading dot is removed
				if (dotPending && (length > 0) && (data[0] == '.'))
				{
					// The dot is removed by decrementing length. A lone dot ends the reply unless
					// allowTerminationOctet is set and more data is waiting. In that case it is
					// treated as body content.
					if (((length = (length - 1)) == 0) &&
						(!allowTerminationOctet || !reader.hasMoreData()))
					{
						closeOutput();

						fireEndTransfer(1);

						responseMode = 0;

						LockUtil.notifyWaiters(actionLock);

						break;
					}

					// Dot-stuffing is removed, so "..x" becomes ".x". With allowTerminationOctet,
					// a lone dot kept as body stays unchanged.
					if (!allowTerminationOctet || (length > 0))
					{
						byte[] tmp = new byte[length];

						System.arraycopy(data, 1, tmp, 0, length);

						data = tmp;
					}
				}

				// A line split across calls continues without a dot check until its terminated
				// part arrives.
				dotPending = terminated;

				// Counts the stored bytes plus 2 for each terminated line.
				bytesReceived += length;

				if (terminated)
					bytesReceived += 2;

				try
				{
					writeOutput(data, (terminated ? lineEnd : emptyBytes));
				}

				catch (Pop3Exception e)
				{
					setLastError(e);

					reportError(e);
				}

				if (message != null && populateMessageText)
				{
					message.append(data).appendSeparator(
						(terminated ? lineEnd : emptyBytes));
				}

				// The raw bytes have already been written and stored; decoding applies only to the
				// data passed to the event.
				if (codec.getCharset().length() > 0)
					data = ByteUtil.toBytes(
						codec.decode(data));

				fireTransferLine(1, bytesReceived, data, terminated);

				break;

			case 3:

				// For "1 120", this fires count 1 and size 120. A line that does not parse, such
				// as the closing ".", ends the mode.
				String resp = codec.decode(data);
				int i = resp.indexOf(' ');

				try
				{
					fireCount(Integer.parseInt(resp.substring(0, i)),
						Integer.parseInt(resp.substring(i + 1)));
				}

				catch (Exception e)
				{
					responseMode = 0;
				}

				break;

			case 4:

				// For "1 abc", this fires status 1 with "abc". A parse failure ends the mode, as
				// in case 3.
				resp = codec.decode(data);
				i = resp.indexOf(' ');

				try
				{
					fireStatus(Integer.parseInt(resp.substring(0, i)),
						resp.substring(i + 1));
				}

				catch (Exception e)
				{
					responseMode = 0;
				}

				break;

			default:

				break;
		}
	}

	@Override
	public void fireStartTransfer(int funcType)
	{
		if (listener != null)
			listener.startTransfer(funcType);
	}

	public void fireTransferLine(
		int funcType,
		long available,
		byte[] data,
		boolean terminated)
	{
		// The percentage is computed against the expected size set for this transfer type.
		if (listener != null)
			listener.transfer(funcType, available,
				transferStats[funcType].percent(available), data, terminated);
	}

	@Override
	public void fireTransfer(int funcType,
		long position,
		byte[] data)
	{
		if (listener != null)
			listener.transfer(funcType, position,
				transferStats[funcType].percent(position), data,
				false);
	}

	@Override
	public void fireEndTransfer(int funcType)
	{
		if (listener != null)
			listener.endTransfer(funcType);
	}

	@Override
	public void fireError(
		int funcType,
		String localeServer)
	{
		if (listener != null)
			listener.error(funcType, localeServer);
	}

	public void fireCount(int funcType, int localeServer)
	{
		// Message number and size go out as messageInfo with empty text; fireStatus sends text
		// with size 0.
		if (listener != null)
			listener.messageInfo(funcType, "", localeServer);
	}

	public void fireStatus(int funcType, String funcName)
	{
		if (listener != null)
			listener.messageInfo(
				funcType, funcName, 0);
	}

	@Override
	public void fireTrace(int funcType,
		String currentAction)
	{
		if (listener != null)
			listener.trace(funcType, currentAction);
	}

	public void handleHeaderLine(String funcName, String type,
		String localeServer)
	{
		// funcName is the header name, type is the decoded value and localeServer is the raw
		// value.
		NamedText nt = null;

		// an empty name marks a folded continuation of the previous header
		if ((funcName.length() == 0) && lastHeaderKept)
		{
			nt = (NamedText)headers.lastElement();
			localeServer = localeServer.trim();

			// If the previous raw value ends an encoded word and this one starts another, the
			// decoded text is joined directly; otherwise appendWord is used.
			if (autoDecodeHeaders && previousRawHeader.endsWith("?=") &&
				localeServer.startsWith("=?"))
				nt.setValue(nt.getValue() + type);

			else
				nt.appendWord(type);
		}

		else if ((maxHeaders == -1) || (headers.size() < maxHeaders))
		{
			headers.addElement(new NamedText(funcName, type));
			lastHeaderKept = true;
		}

		else
			lastHeaderKept = false;

		previousRawHeader = localeServer;

		// The listener is told about every line, including dropped headers and continuation lines.
		if (listener != null)
			listener.header(funcName, type);
	}
}
