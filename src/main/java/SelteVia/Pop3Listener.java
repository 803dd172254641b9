/*
 * Declares void callbacks for connection state, transfer start, progress and end, headers,
 * redirects, cookies, status and errors. The boolean array passed to onRedirect and the byte array
 * passed to onTransfer are the only parameters an implementer can modify.
 */
package SelteVia;

/**
 * Callbacks for connection, transfer, header, redirect, cookie, status and error events of an HTTP request.
 */
public interface Pop3Listener
{
	public void onConnected(int funcType, String localeId);

	public void onConnectionStatus(
		String key,
		int type,
		String localeId);

	public void onDisconnected(int funcType, String localeId);

	public void onStartTransfer(int funcType);

	public void onError(
		int funcType,
		String currentAction);

	public void onHeader(
		String funcName,
		String funcId);

	public void onRedirect(
		String funcName,
		boolean[] flag);

	public void onSetCookie(
		String uid,
		String filename,
		String date,
		String size,
		String subject,
		boolean answered);

	public void onStatus(
		String key,
		int type,
		String localeId);

	public void onEndTransfer(int funcType);

	public void onTransfer(
		int funcType,
		long available,
		int max,
		byte[] data);
}
