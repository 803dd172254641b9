/*
 * Callback that receives a slice of a byte array, given as an offset and a length.
 */
package SelteVia;

interface ByteSink4 {
	void accept(byte[] data, int offset, int length);
}
