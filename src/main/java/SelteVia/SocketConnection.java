package SelteVia;

import java.net.Socket;

/**
* A socket connection built on {@link SocketConnectionBase}.
*/
public class SocketConnection
	extends SocketConnectionBase
{

	/**
	* Creates a connection without an existing socket.
	*
	* @param host first connection argument
	* @param port second connection argument
	*/
	public SocketConnection(Object host, Object port)
	{
		this(host, null, port);
	}

	/**
	* Creates a connection on the given socket.
	*
	* @param host first connection argument
	* @param socket existing socket, or <code>null</code>
	* @param port second connection argument
	*/
	public SocketConnection(Object host, Socket socket, Object port)
	{
		super(host, socket, port);
	}
}
