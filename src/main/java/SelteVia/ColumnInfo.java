/*
 * Holds one column's type, name, position and flag bits; nullable, primary key and auto-increment
 * are bits 0, 2 and 4 of flags.
 */
package SelteVia;

class ColumnInfo {
	
	public DataType2 dataType;
	public short flags;
	public int position;
	public String columnName;

	public boolean isNullable() {
		return (flags & 1) > 0;
	}
	
	public boolean isPrimaryKey() {
		return (flags & 4) > 0;
	}
	
	public boolean isAutoIncrement() {
	    return ((flags & (1<<4)) > 0);
	}
}
