/*
 * Mutable parser state: positions and sizes, collected items and a byte buffer, with reset
 * restoring the starting values.
 */
package SelteVia;

import java.util.Vector;

public class ParseState {

	public int state;
	public long position;
	public long limit;
	public long mark;
	public long capacity;
	public long length;
	private Vector pending;
	public Vector items;
	public byte[] data;

	/**
	 * Sets positions to 0 and limit, capacity and length to 4, gives both lists fresh empty
	 * vectors and drops the data buffer.
	 */
	public void reset() {
		position = 0;
		limit = 4;
		mark = 0;
		capacity = 4;
		length = 4;
		pending = new Vector();
		items = new Vector();
		data = null;
	}
}
