package SelteVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Information about a single column in the table.
 */
public class ColumnDefinition
{
  /**
   * Default type code.
   */
  public static final int TYPE_NONE = -1;

  /**
   * Corresponds to the SQL BINARY type.
   */
  public static final int TYPE_BINARY = -2;

  /**
   * Corresponds to the SQL BLOB type.
   */
  public static final int TYPE_BLOB = 2004;

  /**
   * Corresponds to the SQL BOOLEAN type.
   */
  public static final int TYPE_BOOLEAN = 16;

  /**
   * Corresponds to the SQL DATE type.
   */
  public static final int TYPE_DATE = 91;

  /**
   * Corresponds to the SQL DATETIME type.
   */
  public static final int TYPE_DATETIME = 93;

  /**
   * Corresponds to the SQL DECIMAL type.
   */
  public static final int TYPE_DECIMAL = 3;

  /**
   * Corresponds to the SQL DOUBLE type.
   */
  public static final int TYPE_DOUBLE = 8;

  /**
   * Corresponds to the SQL TINYINT type.
   */
  public static final int TYPE_TINYINT = -6;

  /**
   * Corresponds to the SQL SMALLINT type.
   */
  public static final int TYPE_SMALLINT = 5;

  /**
   * Corresponds to the SQL INTEGER type.
   */
  public static final int TYPE_INTEGER = 4;

  /**
   * Corresponds to the SQL BIGINT type.
   */
  public static final int TYPE_BIGINT = -5;

  /**
   * Corresponds to the SQL FLOAT type.
   */
  public static final int TYPE_FLOAT = 6;

  /**
   * Corresponds to the SQL STRING type.
   */
  public static final int TYPE_STRING = 12;

  /**
   * Corresponds to the SQL CHAR type.
   */
  public static final int TYPE_CHAR = 1;

  /**
   * Corresponds to the SQL TIME type.
   */
  public static final int TYPE_TIME = 92;

  /**
   * Corresponds to an object column.
   */
  public static final int TYPE_OBJECT = 2000;

  private final int typeCode;

  private final String name;

  private final String namespace;

  private final String prefix;

  private final String label;

  private final String displayLabel;

  private final String identifier;

  private final String displayName;

  private final int precision;

  private final int scale;

  private final int maxLength;

  private final int nullability;

  private final String description;

  private final boolean signed;

  private final boolean caseSensitive;

  private final boolean currency;

  private final boolean autoIncrement;

  private final boolean readOnly;

  private final boolean writable;

  private final boolean searchable;

  private final Hashtable attributes;

  private final String remarks;

  private final String comment;

  public ColumnDefinition(final String name, final String label) {
    this(-1, "", "", "", "", "", name, label, 12, 2000, 0, 0, typeName(12), false, false, false, true, true, false, false, null, null, null);
  }

  public ColumnDefinition(final String name, final int typeCode, final int scale) {
    this(-1, "", "", "", "", "", name, null, typeCode, scale, 0, 0, typeName(typeCode), false, false, false, true, true, false, false, null, null, null);
  }

  public ColumnDefinition(final String name, final String label, final int typeCode, final int scale) {
    this(-1, "", "", "", "", "", name, label, typeCode, scale, 0, 0, typeName(typeCode), false, false, false, true, true, false, false, null, null, null);
  }
  
  public ColumnDefinition(final int typeCode, final ColumnDefinition cd) {
    this(typeCode, cd.name, cd.namespace, cd.prefix, cd.label, cd.displayLabel, cd.identifier, cd.displayName, cd.precision, cd.scale, cd.maxLength,
         cd.nullability, cd.description, cd.signed, cd.caseSensitive, cd.currency, cd.autoIncrement, cd.readOnly, cd.writable, cd.searchable, cd.comment, cd.remarks,
         cd.attributes);
  }
  
  public ColumnDefinition(final int typeCode, final String label, final String displayLabel, final String identifier, final String displayName,
                          final ColumnDefinition cd) {
    this(typeCode, cd.name, cd.namespace, cd.prefix, label, displayLabel, identifier, displayName, cd.precision, cd.scale, cd.maxLength,
         cd.nullability, cd.description, cd.signed, cd.caseSensitive, cd.currency, cd.autoIncrement, cd.readOnly, cd.writable, cd.searchable, cd.comment, cd.remarks,
         cd.attributes);
  }
  
  public ColumnDefinition(final int typeCode, final String name, final String namespace, final String prefix, final String label,
                          final String identifier, final int precision, final int scale, final int maxLength, final int nullability,
                          final String description, final boolean signed, final boolean caseSensitive, final boolean currency, final boolean autoIncrement,
                          final boolean readOnly, final boolean writable, final boolean searchable, final String comment, final String remarks,
                          final Hashtable attributes) {
    this(typeCode, name, namespace, prefix, label, label, identifier, identifier, precision, scale, maxLength, nullability, description, signed,
         caseSensitive, currency, autoIncrement, readOnly, writable, searchable, comment, remarks, attributes);
  }
  
  public ColumnDefinition(final ColumnDefinition cd, final Hashtable attributes) {
    this(cd.typeCode, cd.name, cd.namespace, cd.prefix, cd.label, cd.displayLabel, cd.identifier, cd.displayName, cd.precision, cd.scale, cd.maxLength,
         cd.nullability, cd.description, cd.signed, cd.caseSensitive, cd.currency, cd.autoIncrement, cd.readOnly, cd.writable, cd.searchable, cd.comment, cd.remarks,
         attributes);
  }

  public ColumnDefinition(final int typeCode, final String name, final String namespace, final String prefix, final String label,
                          final String displayLabel, final String identifier, final String displayName, final int precision, final int scale,
                          final int maxLength, final int nullability, final String description, final boolean signed, final boolean caseSensitive,
                          final boolean currency, final boolean autoIncrement, final boolean readOnly, final boolean writable, final boolean searchable,
                          final String comment, final String remarks, final Hashtable attributes) {
    this.typeCode = typeCode;
    this.name = name;
    this.namespace = namespace;
    this.prefix = prefix;
    this.label = label;
    this.displayLabel = displayLabel == null ? label : displayLabel;
    this.identifier = identifier;
    this.displayName = displayName == null ? identifier : displayName;
    this.precision = precision;
    this.scale = scale;
    this.maxLength = maxLength;
    this.nullability = nullability;
    this.description = description;
    this.signed = signed;
    this.caseSensitive = caseSensitive;
    this.currency = currency;
    this.autoIncrement = autoIncrement;
    this.readOnly = readOnly;
    this.writable = writable;
    this.searchable = searchable;
    this.remarks = remarks;
    this.comment = comment;
    this.attributes = new Hashtable();

    // Create a new hashtable that the user can change without affecting us
    if (attributes != null) {
      final Enumeration keys = attributes.keys();
      while (keys.hasMoreElements()) {
        final String key = (String)keys.nextElement();
        this.attributes.put(key.toUpperCase(), attributes.get(key));
      }
    }
  }

  public int getTypeCode() {
    return this.typeCode;
  }

  public String getName() {
    return this.name;
  }

  public String getNamespace() {
    return this.namespace;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public String getLabel() {
    return this.label;
  }

  public String getDisplayLabel() {
    return this.displayLabel;
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public int getPrecision() {
    return this.precision;
  }

  public int getScale() {
    return this.scale;
  }

  public int getMaxLength() {
    return this.maxLength;
  }

  public int getNullability() {
    return this.nullability;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isSigned() {
    return this.signed;
  }

  public boolean isCaseSensitive() {
    return this.caseSensitive;
  }

  public boolean isCurrency() {
    return this.currency;
  }

  public boolean isAutoIncrement() {
    return this.autoIncrement;
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  public boolean isWritable() {
    return this.writable;
  }

  public boolean isSearchable() {
    return this.searchable;
  }

  public String getComment() {
    return this.comment;
  }

  public String getRemarks() {
    return this.remarks;
  }

  public Hashtable getAttributes() {
    // Make a copy of the attributes table and make all keys upper case
    final Hashtable attrs = new Hashtable();
    final Enumeration keys = this.attributes.keys();
    while (keys.hasMoreElements()) {
      final String key = (String)keys.nextElement();
      attrs.put(key.toUpperCase(), this.attributes.get(key));
    }
    return attrs;
  }

  public String getAttribute(final String name) {
    if (this.attributes != null && name != null) {
      final String key = name.toUpperCase();
      if (this.attributes.containsKey(key)) {
        return (String)this.attributes.get(key);
      }
    }
    return null;
  }

  public String[] getAttributeNames() {
    final List names = new ArrayList();
    if (this.attributes != null) {
      final Enumeration keys = this.attributes.keys();
      while (keys.hasMoreElements()) {
        names.add((String)keys.nextElement());
      }
    }
    return (String[])names.toArray(new String[names.size()]);
  }

  /**
   * Returns a copy of this instance.
   * 
   * @return a copy of this instance
   */
  @Override
  public ColumnDefinition clone() {
    return new ColumnDefinition(this.typeCode, this.name, this.namespace, this.prefix, this.label, this.displayLabel, this.identifier, this.displayName, 
        this.precision, this.scale, this.maxLength, this.nullability, this.description, this.signed, this.caseSensitive, this.currency, this.autoIncrement, 
        this.readOnly, this.writable, this.searchable, this.comment, this.remarks, this.attributes);
  }
  
  private static String typeName(final int typeCode) {
    switch (typeCode) {
    case ColumnDefinition.TYPE_BINARY:
      return "binary";

    case ColumnDefinition.TYPE_BOOLEAN:
      return "boolean";

    case ColumnDefinition.TYPE_DATE:
      return "date";

    case ColumnDefinition.TYPE_DATETIME:
      return "datetime";

    case ColumnDefinition.TYPE_DECIMAL:
      return "decimal";

    case ColumnDefinition.TYPE_DOUBLE:
      return "double";

    case ColumnDefinition.TYPE_FLOAT:
      return "float";

    case ColumnDefinition.TYPE_INTEGER:
      return "integer";

    case ColumnDefinition.TYPE_TINYINT:
      return "tinyint";

    case ColumnDefinition.TYPE_SMALLINT:
      return "smallint";

    case ColumnDefinition.TYPE_BIGINT:
      return "bigint";

    case ColumnDefinition.TYPE_STRING:
      return "string";

    case ColumnDefinition.TYPE_TIME:
      return "time";

    case ColumnDefinition.TYPE_OBJECT:
      return "object";

    default:
      return "";
    }
  }

  /** Parts of a column parsed from CREATE TABLE: the type name as written, its IDENTITY text and the key flag. */
  public String typeName;
  public String identity;
  public boolean primaryKey;
}
