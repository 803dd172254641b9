/*
 * Relays record and text callbacks to the owner when the owner is a ClientEventSink, always
 * passing an empty string as the connection id; with any other owner every call is dropped.
 * forwardRecord and onRecord forward identically.
 */
package SelteVia;

public class ListenerForwarder
	extends EventForwarderBase
	implements RecordListener
{

	private ClientEventSink listener;

	public ListenerForwarder(Object owner, Object handler)
	{
		super(owner, handler);
		if (owner instanceof ClientEventSink)
		{
			listener = (ClientEventSink)owner;
			// An ExceptionFormatter from setMode(0) is ignored, so construction still completes.
			try
			{
				setMode(0);
			}
			catch (ExceptionFormatter ex)
			{
			}
		}
	}

	public void forwardRecord(byte[] messageBody, String recordBeginMarker, String recordEndMarker,
							  String recordMarker, boolean[] flags)
	{
		if (listener != null) listener.onRecord("", messageBody, recordBeginMarker, recordEndMarker, recordMarker,
											  flags);
	}

	@Override
	public void onRecord(byte[] messageBody, String recordBeginMarker, String recordEndMarker, String recordMarker,
						 boolean[] flags)
	{
		if (listener != null) listener.onRecord("", messageBody, recordBeginMarker, recordEndMarker, recordMarker,
											  flags);
	}

	@Override
	public void onMessage(String text)
	{
		if (listener != null) listener.onText("", text);
	}

}
