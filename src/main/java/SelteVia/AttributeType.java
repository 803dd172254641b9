package SelteVia;

import java.util.Hashtable;

/** A column's metadata under the name the connection and engines use: the ColumnDefinition of this package. */
public class AttributeType extends ColumnDefinition {

  public AttributeType(final int typeCode, final ColumnDefinition cd) {
    super(typeCode, cd);
  }

  public AttributeType(final ColumnDefinition cd, final Hashtable attributes) {
    super(cd, attributes);
  }

  public AttributeType(final int typeCode, final String name, final String namespace, final String prefix, final String label,
                       final String identifier, final int precision, final int scale, final int maxLength, final int nullability,
                       final String description, final boolean signed, final boolean caseSensitive, final boolean currency, final boolean autoIncrement,
                       final boolean readOnly, final boolean writable, final boolean searchable, final String comment, final String remarks,
                       final Hashtable attributes) {
    super(typeCode, name, namespace, prefix, label, identifier, precision, scale, maxLength, nullability, description, signed, caseSensitive,
          currency, autoIncrement, readOnly, writable, searchable, comment, remarks, attributes);
  }

  public AttributeType(final int typeCode, final String name, final String namespace, final String prefix, final String label,
                       final String displayLabel, final String identifier, final String displayName, final int precision, final int scale,
                       final int maxLength, final int nullability, final String description, final boolean signed, final boolean caseSensitive,
                       final boolean currency, final boolean autoIncrement, final boolean readOnly, final boolean writable, final boolean searchable,
                       final String comment, final String remarks, final Hashtable attributes) {
    super(typeCode, name, namespace, prefix, label, displayLabel, identifier, displayName, precision, scale, maxLength, nullability, description,
          signed, caseSensitive, currency, autoIncrement, readOnly, writable, searchable, comment, remarks, attributes);
  }

  public AttributeType(final String name, final int typeCode, final int scale) {
    super(name, typeCode, scale);
  }

  /** The position of the column among its table's columns. */
  public int getOffset() {
    return getTypeCode();
  }

  /** The column's type name (see ColumnMetadata). */
  public String getDataType() {
    return getDescription();
  }
}
