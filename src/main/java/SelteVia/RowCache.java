package SelteVia;

import java.util.Hashtable;

/** Rows of a result set read again after updateRow or refreshRow, by row index. */
public class RowCache {
	private final Hashtable<Integer, PendingRowValues> rows = new Hashtable<Integer, PendingRowValues>();

	public void put(int rowIndex, Object[] values) {
		rows.put(rowIndex, new PendingRowValues(null, values));
	}

	public PendingRowValues get(int rowIndex) {
		return rows.get(rowIndex);
	}

	public boolean contains(int rowIndex) {
		return rows.containsKey(rowIndex);
	}

	public void remove(int rowIndex) {
		rows.remove(rowIndex);
	}
}
