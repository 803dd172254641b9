package SelteVia;

/**
 * A data sink.
 */
public interface Sink {
	/**
	 * Writes a named entry to the sink.
	 * 
	 * @param handle
	 *            the handle
	 * @param name
	 *            the name
	 */
	void writeNamed(int handle, String name);

	/**
	 * Writes a count to the sink.
	 * 
	 * @param total
	 *            the total
	 * @param length
	 *            the length
	 */
	void writeCounted(long total, int length);
}
