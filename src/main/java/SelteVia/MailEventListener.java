package SelteVia;

/** Events of a mail protocol client (Pop3Client): connection, transfer, listing, trace, header and error. */
public interface MailEventListener
{
	void connectionStatus(String connectionEvent, int statusCode, String description);

	void startTransfer(int direction);

	void transfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean endOfLine);

	void endTransfer(int direction);

	void error(int errorCode, String description);

	/** One line of a LIST (number and size) or UIDL (number and unique id) reply. */
	void messageInfo(int messageNumber, String uniqueId, long size);

	/** Protocol trace: 0 a command sent, 1 a reply received, 2 a status note. */
	void trace(int direction, String text);

	void header(String field, String value);
}
