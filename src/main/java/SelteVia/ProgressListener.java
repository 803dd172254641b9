package SelteVia;

interface ProgressListener {
	/**
	 * Receives a document count as a long and a byte count as an int.
	 */
	void onProgress(long numDocs, int numBytes);
}
