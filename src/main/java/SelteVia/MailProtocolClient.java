package SelteVia;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * Base of the mail protocol clients: a TCP line protocol (one command out, reply lines in) with TLS
 * started at once or on request, the action lock and event hooks of the subclass, authentication
 * helpers (CRAM-MD5, NTLM, Kerberos on the JDK's SASL), the local file or stream a transfer is
 * written to, and the "name[=value]" configuration entry. Replies and data lines are read on
 * demand: waitForEvent reads one line and hands it to onDataIn.
 */
public abstract class MailProtocolClient
{
	/** Transfer progress of one direction: the expected size and the percentage done. */
	static class TransferStats
	{
		long expected = 0;

		int percent(long position)
		{
			return expected > 0 ? (int)Math.min(100, position * 100 / expected) : 0;
		}
	}

	protected static final byte[] lineEnd = {13, 10};
	protected static final byte[] emptyBytes = new byte[0];

	protected final Object actionLock = new Object();
	protected int defaultPort = 0;
	protected int protocolType = 0;
	/** 0 USER/PASS, 1 CRAM-MD5, 2 NTLM, 3 APOP, 4 SASL PLAIN, 5 DIGEST-MD5, 6 Kerberos (GSSAPI). */
	protected int authMechanism = 0;
	protected String lastReply = "";
	protected String localFile = "";
	protected OutputStream outputStream = null;
	protected LineReader reader = null;
	protected TextEncoder codec = new TextEncoder();
	protected TransferStats[] transferStats = {new TransferStats(), new TransferStats()};
	protected Pop3Exception pendingError = null;

	private Object customListener;
	private String remoteHost = "";
	private int remotePort = 0;
	private int bufferSize = 8192;
	private int timeout = 60;
	private byte[] lineTerminator = lineEnd;
	/** 0 automatic, 1 TLS from the start, 2 explicit (STLS), other values plain. */
	private int sslStartMode = 0;
	private int mode = 0;
	private String kerberosSpn = "";
	private boolean connected = false;
	private boolean waiting = false;
	private boolean replied = false;
	private MailMessage replyBuffer = new MailMessage();
	private Socket socket = null;
	private OutputStream socketOut = null;
	private OutputStream fileOut = null;
	private SaslClient saslClient = null;

	public MailProtocolClient(Object customListener, Object scriptContext)
	{
		this.customListener = customListener;
		initDefaults();
	}

	void initDefaults()
	{
	}

	public void setListener(Object customListener)
	{
		this.customListener = customListener;
	}

	public void setMode(int mode) throws Pop3Exception
	{
		this.mode = mode;
	}

	/** Sets ("name=value") or reads ("name") one setting. */
	public String config(String setting) throws Pop3Exception
	{
		return config(new SettingsReader(setting));
	}

	/** Charset, SSLStartMode, AuthMechanism, KerberosSPN and Timeout (seconds); other names are refused. */
	protected String config(SettingsReader reader) throws Pop3Exception
	{
		if (reader.matches("charset") || reader.matches("encoding"))
		{
			if (reader.isQuery())
				return codec.getCharset();
			codec.setCharset(reader.textValue());
		}
		else if (reader.matches("SSLStartMode"))
		{
			if (reader.isQuery())
				return "" + sslStartMode;
			sslStartMode = reader.intValue();
		}
		else if (reader.matches("AuthMechanism"))
		{
			if (reader.isQuery())
				return "" + authMechanism;
			authMechanism = reader.intValue();
		}
		else if (reader.matches("KerberosSPN"))
		{
			if (reader.isQuery())
				return kerberosSpn;
			kerberosSpn = reader.stringValue();
		}
		else if (reader.matches("Timeout"))
		{
			if (reader.isQuery())
				return "" + timeout;
			timeout = reader.intValue();
		}
		else
			throw new Pop3Exception(175, "Unknown configuration setting.");
		return "";
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host == null ? "" : host;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port) throws Pop3Exception
	{
		if (port < 0 || port > 65535)
			throw new Pop3Exception(176, "Invalid port number.");
		remotePort = port;
	}

	public void setBufferSize(int size) throws Pop3Exception
	{
		bufferSize = size;
	}

	public void setLineTerminator(byte[] terminator)
	{
		lineTerminator = terminator;
	}

	public byte[] getEolBytes()
	{
		return lineTerminator;
	}

	public int getSslStartMode()
	{
		return sslStartMode;
	}

	public String getKerberosSpn()
	{
		return kerberosSpn;
	}

	public boolean isConnected()
	{
		return connected;
	}

	void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}

	/** Opens the TCP connection to the remote host and port (the default port when none is set). */
	void prepareConnect() throws Pop3Exception
	{
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(remoteHost, remotePort > 0 ? remotePort : defaultPort), timeout * 1000);
			socket.setSoTimeout(timeout * 1000);
			openStreams();
		}
		catch (IOException e)
		{
			throw new Pop3Exception(e, 151, "Cannot connect to " + remoteHost + ": " + ErrorFormatter.format(e));
		}
		connected = true;
		onConnectionStatus("Connected", 0, "Connected to " + remoteHost + ".", "");
		onConnected(0, "");
	}

	private void openStreams() throws IOException
	{
		reader = new LineReader(new BufferedInputStream(socket.getInputStream(), bufferSize), lineTerminator);
		socketOut = socket.getOutputStream();
	}

	/** Starts TLS on the open connection, trusting what the JDK's default trust store trusts. */
	void startSsl() throws Pop3Exception
	{
		try
		{
			SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(
				socket, remoteHost, socket.getPort(), true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			socket = ssl;
			openStreams();
		}
		catch (IOException e)
		{
			throw new Pop3Exception(e, 152, "TLS negotiation failed: " + ErrorFormatter.format(e));
		}
		onConnectionStatus("SSLNegotiated", 0, "TLS started.", "");
	}

	/** Closes the connection; notify sends the disconnected event. */
	void closeConnection(boolean graceful, boolean notify) throws Pop3Exception
	{
		boolean was = connected;
		connected = false;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
		socket = null;
		if (was && notify)
			onDisconnected(0, "");
	}

	void setConnected(boolean connected)
	{
		if (!connected)
			closeConnection(true, true);
		else
			this.connected = true;
	}

	public void disconnect() throws Pop3Exception
	{
		closeConnection(true, true);
	}

	public void interrupt() throws Pop3Exception
	{
		LockUtil.notifyWaiters(actionLock);
	}

	void resetState()
	{
		pendingError = null;
	}

	void actionFinished()
	{
		actionLock.notifyAll();
	}

	/** Sends the command (when not null) with the terminator and reads lines until a reply line is complete. */
	void sendAndReceive(String command, String terminator) throws Pop3Exception
	{
		if (command != null)
		{
			try
			{
				socketOut.write(codec.getCharset().length() > 0 ?
					TextEncoder.encodeWithCharset(command + terminator, codec.getCharset()) : TextEncoder.encodeDefault(command + terminator));
				socketOut.flush();
			}
			catch (IOException e)
			{
				closeConnection(false, true);
				throw new Pop3Exception(e, 201, "Error sending data: " + ErrorFormatter.format(e));
			}
		}
		replied = false;
		while (!replied)
			waitForEvent();
	}

	/** Reads one line (or the last bytes before the connection closed) and hands it to onDataIn. */
	void waitForEvent() throws Pop3Exception
	{
		if (!connected)
			throw new Pop3Exception(201, "Not connected.");
		byte[] data;
		try
		{
			data = reader.readLine();
		}
		catch (Pop3Exception e)
		{
			closeConnection(false, true);
			throw e;
		}
		boolean terminated = reader.foundDelimiter();
		if (!terminated && data.length == 0)
		{
			closeConnection(false, true);
			throw new Pop3Exception(201, "Connection closed by the server.");
		}
		onDataIn(data, terminated);
	}

	/** Hands every line already received to onDataIn. */
	void processEvents() throws Pop3Exception
	{
		while (connected && reader.hasMoreData())
			waitForEvent();
	}

	/** A reply line: the text of the line is the last reply. */
	public void onDataIn(byte[] data, boolean terminated)
	{
		replyBuffer.write(data);
		if (terminated)
		{
			lastReply = codec.decode(replyBuffer.toByteArray());
			replyBuffer.reset();
			replied = true;
		}
	}

	public void onConnectionStatus(String key, int type, String description, String server)
	{
	}

	public void onConnected(int status, String description)
	{
	}

	public void onDisconnected(int status, String description)
	{
	}

	public void fireTrace(int direction, String text)
	{
	}

	public void fireStartTransfer(int direction)
	{
	}

	public void fireTransfer(int direction, long position, byte[] data)
	{
	}

	public void fireEndTransfer(int direction)
	{
	}

	public void fireError(int code, String description)
	{
	}

	/** Keeps the first error of an action, to be raised when the action ends. */
	void setLastError(Pop3Exception e)
	{
		if (pendingError == null)
			pendingError = e;
	}

	void reportError(Pop3Exception e)
	{
		fireError(e.getCode(), e.getMessage());
	}

	void raisePendingError() throws Pop3Exception
	{
		Pop3Exception e = pendingError;
		pendingError = null;
		if (e != null)
			throw e;
	}

	public void setLocalFile(String path) throws Pop3Exception
	{
		localFile = path == null ? "" : path;
	}

	public void setOutputStream(OutputStream out)
	{
		outputStream = out;
	}

	/** Opens the local file for the transfer: mode 0 replaces it, any other mode appends. */
	void openLocalFile(int mode) throws Pop3Exception
	{
		try
		{
			fileOut = new FileOutputStream(localFile, mode != 0);
		}
		catch (IOException e)
		{
			throw new Pop3Exception(e, 4, "Could not open file \"" + localFile + "\" for write.");
		}
	}

	/** Writes the data and line end to the open local file, else to the output stream, if any. */
	void writeOutput(byte[] data, byte[] end) throws Pop3Exception
	{
		OutputStream out = fileOut != null ? fileOut : outputStream;
		if (out == null)
			return;
		try
		{
			out.write(data);
			out.write(end);
		}
		catch (IOException e)
		{
			throw new Pop3Exception(e, 304, "Could not write to file.");
		}
	}

	/** Closes the local file and flushes the output stream, which stays the caller's. */
	void closeOutput()
	{
		try
		{
			if (fileOut != null)
				fileOut.close();
			if (outputStream != null)
				outputStream.flush();
		}
		catch (IOException e)
		{
			setLastError(new Pop3Exception(e, 304, "Could not write to file."));
		}
		fileOut = null;
	}

	/** The CRAM-MD5 answer (RFC 2195) to the base64 challenge, base64 encoded. */
	byte[] cramMd5Response(byte[] challenge, String user, String password) throws Pop3Exception
	{
		saslClient = createSasl("CRAM-MD5", user, password, remoteHost);
		return StringUtil2.toAsciiBytes(evaluate(ByteUtil.bytesToString(challenge)));
	}

	/**
	 * A token of the NTLM or Kerberos (GSSAPI) exchange, base64 encoded: with an empty challenge the
	 * first one, else the answer to the server's challenge. target is the host (NTLM) or the
	 * service principal name (Kerberos).
	 */
	String buildAuthToken(String mechanism, String user, String password, String target, String challenge) throws Pop3Exception
	{
		if (challenge.length() == 0)
		{
			String spn = target.indexOf('/') > 0 ? target : "pop/" + target;
			saslClient = createSasl(mechanism.equals("Kerberos") ? "GSSAPI" : mechanism, user, password, spn);
		}
		return evaluate(challenge);
	}

	/** The last Kerberos (GSSAPI) step: the answer to the server's security-layer offer. */
	String kerberosResponse(String challenge, String user) throws Pop3Exception
	{
		return evaluate(challenge);
	}

	private SaslClient createSasl(String mechanism, String user, String password, String serviceAndHost) throws Pop3Exception
	{
		int slash = serviceAndHost.indexOf('/');
		try
		{
			SaslClient client = Sasl.createSaslClient(new String[] {mechanism}, null,
				slash > 0 ? serviceAndHost.substring(0, slash).toLowerCase() : "pop",
				serviceAndHost.substring(slash + 1), null, callbacks ->
				{
					for (Callback callback : callbacks)
					{
						if (callback instanceof NameCallback)
							((NameCallback)callback).setName(user);
						else if (callback instanceof PasswordCallback)
							((PasswordCallback)callback).setPassword(password.toCharArray());
					}
				});
			if (client == null)
				throw new Pop3Exception(10001, "SASL mechanism " + mechanism + " is not available.");
			return client;
		}
		catch (SaslException e)
		{
			throw new Pop3Exception(e, 10001, mechanism + ": " + ErrorFormatter.format(e));
		}
	}

	private String evaluate(String challenge) throws Pop3Exception
	{
		try
		{
			byte[] out = saslClient.evaluateChallenge(Base64.getMimeDecoder().decode(challenge.trim()));
			return Base64.getEncoder().encodeToString(out == null ? new byte[0] : out);
		}
		catch (SaslException e)
		{
			throw new Pop3Exception(e, 10001, "Authentication failed: " + ErrorFormatter.format(e));
		}
	}
}
