package SelteVia;

/** Puts names as written in SQL into the form the metadata uses. */
public class StringNormalizer {
  /** The name without surrounding blanks and without the quotes ([], "", ``) around it. */
  public static String normalize(String name) {
    String s = name.trim();
    if (s.length() >= 2) {
      char first = s.charAt(0), last = s.charAt(s.length() - 1);
      if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`'))
        s = s.substring(1, s.length() - 1);
    }
    return s;
  }

  /** The number of digits after the point a type holds: 15 for double, 7 for float or real, else 0. */
  public static int scaleOf(String typeName) {
    String t = typeName == null ? "" : typeName.toLowerCase();
    return t.equals("double") ? 15 : t.equals("float") || t.equals("real") ? 7 : 0;
  }

  /** True when the columns include every column the connection lists for the query's table. */
  public static boolean coversAllColumns(AttributeType[] columns, GoogleBigQueryConnectionBase connection, ResultSetInfo select) throws Exception {
    TableRef table = select.getMainTable();
    for (AttributeType tableColumn : connection.getColumns(table.getCatalog(), table.getSchema(), normalize(table.getName()))) {
      boolean found = false;
      for (AttributeType column : columns)
        found |= column.getIdentifier().equalsIgnoreCase(tableColumn.getIdentifier());
      if (!found)
        return false;
    }
    return true;
  }
}
