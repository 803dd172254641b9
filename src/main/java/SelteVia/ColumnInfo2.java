/*
 * Holds one column's metadata in plain fields that only the constructor sets, and flattens them
 * into a Vector whose element order matches the constructor's parameter order. A value of -1 in
 * radix, charLength or maxLength becomes a null entry in that Vector, while every other int is
 * added boxed.
 */
package SelteVia;

import java.util.Vector;

class ColumnInfo2
{
	String columnName;
	int precision;
	int displaySize;
	String label;
	String catalog;
	String table;
	int dataType;
	int typeCode;
	int nullable;
	int radix;
	int octetLength;
	int ordinal;
	String typeName;
	int charLength;
	int maxLength;
	String comment;
	String defaultValue;
	String remarks;
	int sourceType;
	int scale;
	int flags;	
	
	public ColumnInfo2(String columnName, int precision, int displaySize, String label, String catalog, String table, int dataType, int typeCode, int nullable, int radix, int octetLength, int ordinal, String typeName, int charLength, int maxLength, String comment, String defaultValue, String remarks, int sourceType, int scale, int flags)
	{
		super();
		this.columnName = columnName;
		this.precision = precision;
		this.displaySize = displaySize;
		this.label = label;
		this.catalog = catalog;
		this.table = table;
		this.dataType = dataType;
		this.typeCode = typeCode;
		this.nullable = nullable;
		this.radix = radix;
		this.octetLength = octetLength;
		this.ordinal = ordinal;
		this.typeName = typeName;
		this.charLength = charLength;
		this.maxLength = maxLength;
		this.comment = comment;
		this.defaultValue = defaultValue;
		this.remarks = remarks;
		this.sourceType = sourceType;
		this.scale = scale;
		this.flags = flags;		
	}
	
	/**
	 * The order of the additions is the contract for anyone reading the Vector: there are 21
	 * entries, from columnName at index 0 to flags at index 20. Inserting or moving a field shifts
	 * every later index.
	 */
	public Vector toVector()
	{
		Vector result = new Vector();
		result.add(columnName);
		result.add(precision);
		result.add(displaySize);
		result.add(label);
		result.add(catalog);
		result.add(table);
		result.add(dataType);
		result.add(typeCode);
		result.add(nullable);
		// Here -1 marks an absent value. For example, radix -1 puts null at index 9 instead of
		// Integer -1, and the same holds for charLength at index 13 and maxLength at index 14.
		if (radix == -1) result.add(null);
		else result.add(radix);
		result.add(octetLength);
		result.add(ordinal);
		result.add(typeName);
		if (charLength == -1) result.add(null);
		else result.add(charLength);
		if (maxLength == -1) result.add(null);
		else result.add(maxLength);
		
		result.add(comment);
		result.add(defaultValue);
		result.add(remarks);
		result.add(sourceType);
		result.add(scale);
		result.add(flags);
		
		return result;
	}
	public int getScale()
	{
		return scale;
	}
	
	public int getPrecision()
	{
		return precision;
	}
}
