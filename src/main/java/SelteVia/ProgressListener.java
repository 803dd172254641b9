package SelteVia;

interface ProgressListener {
	/**
	 * Receives a header of a part (partIdx -1 for the message root) as it is parsed.
	 */
	void onData(int partIdx, String name, byte[] value);

	/**
	 * Receives the percentage of the message read or written so far.
	 */
	void onProgress(int percent);
}
