package SelteVia;

/** The values of one row, with the columns changed by updateXxx marked; values are read converted to a java.sql.Types type (-1: as held). */
public class PendingRowValues {
	private final AttributeType[] columns;
	private final Object[] values;
	private final boolean[] modified;

	public PendingRowValues(AttributeType[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
		this.modified = new boolean[values.length];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
		modified[index] = true;
	}

	public boolean isModified(int index) {
		return modified[index];
	}

	public Object getValue(int index, int type) throws SqlException {
		Object value = values[index];
		if (type == -1 || value == null)
			return value;
		return ValueConverter.convert(ValueConverter.toText(value), type, 0);
	}
}
