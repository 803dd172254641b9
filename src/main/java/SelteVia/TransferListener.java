package SelteVia;

/**
 * Defines event callbacks for messages received on a connection.
 */
public interface TransferListener {

	/**
	 * Called when a text message is received.
	 * @param connectionId The ID of the connection that received the message.
	 * @param messageType A value indicating the type of the message.
	 * @param text The text contents of the message.
	 */
	public abstract void onMessage(String connectionId, int messageType, String text);

	/**
	 * Called when a flag message is received.
	 * @param connectionId The ID of the connection that received the message.
	 * @param flagType A value indicating the type of the flag message.
	 * @param bytes The flag values.
	 */
	public abstract void onFlags(String connectionId, int flagType, boolean[] bytes);

	/**
	 * Called when binary data is received.
	 * @param connectionId The ID of the connection that received the message.
	 * @param buffer The message data buffer.
	 * @param reliable Whether or not the message data was transferred reliably.
	 */
	public abstract void onData(String connectionId, byte[] buffer, boolean reliable);

	/**
	 * Called when the status changes.
	 * @param connectionId The ID of the connection that changed.
	 * @param level A value indicating the status message level.
	 * @param text A description of the new status.
	 */
	public abstract void onStatus(String connectionId, int level, String text);

	/**
	 * Called when an error occurs.
	 * @param connectionId The ID of the connection that encountered the error.
	 * @param code The error code.
	 * @param message The error message.
	 */
	public abstract void onError(String connectionId, int code, String message);

	/**
	 * Called when the connection closes.
	 * @param connectionId The ID of the connection that closed.
	 */
	public abstract void onClose(String connectionId);

	/**
	 * Called when a record message is received.
	 * @param connectionId The ID of the connection that received the message.
	 * @param messageBody The contents of the message.
	 * @param recordBeginMarker Start marker of the message.
	 * @param recordEndMarker End marker of the message.
	 * @param recordMarker Generic marker of the message.
	 * @param flags	Message attributes.
	 */
	public abstract void onRecord(String connectionId, byte[] messageBody, String recordBeginMarker, String recordEndMarker, String recordMarker, boolean[] flags);

	/**
	 * Called when a text message is received.
	 * @param connectionId The ID of the connection that received the message.
	 * @param message The text contents of the message.
	 */
	public abstract void onText(String connectionId, String message);
}
