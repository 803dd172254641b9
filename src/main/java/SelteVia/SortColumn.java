package SelteVia;

public class SortColumn {

  public static final String ASCENDING_PREFIX = "+";
  public static final String DESCENDING_PREFIX = "-";

  private int index;
  private boolean ascending;

  public int getIndex() {
    return index;
  }

  public boolean isAscending() {
    return ascending;
  }

  /**
   * Sets the column index.
   */
  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * Sets whether this column is ascending.
   */
  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  /**
   * Constructs a SortColumn that is ascending for the column with the specified
   * index.
   *
   * @param index The column index.
   */
  public SortColumn(int index) {
    this.index = index;
    this.ascending = true;
  }

  /**
   * Constructs a SortColumn for the column with the specified index and
   * direction.
   *
   * @param index The column index.
   * @param ascending true for ascending sort; false for descending sort.
   */
  public SortColumn(int index, boolean ascending) {
    this.index = index;
    this.ascending = ascending;
  }

  /**
   * Returns a SortColumn for the description.
   *
   * @param text description.
   * @param columns The column resolver. Used to resolve names into column
   *          indices.
   *
   * @return a SortColumn for the description.
   * @exception CacheException for invalid description or column names.
   */
  public static SortColumn parse(String text, ColumnResolver columns)
      throws CacheException {
    SortColumn result = null;

    // At least two characters are required: the prefix plus a non-empty name.
    if (StringUtils.isNullOrEmpty(text) || text.length() < 2) {
      throw new InvalidArgumentException("Invalid sort argument.");
    }

    String direction = text.substring(0, 1);
    String columnName = text.substring(1);

    // The column name is checked against the resolver before the prefix is examined, so a bad name
    // is rejected first. With "Name" and no prefix, "N" becomes the direction and "ame" is the
    // column name checked.
    StringUtils.validate(columnName, columns.getColumns());
    // Starts as ascending. The branch below overrides it or rejects any prefix other than "+" or
    // "-".
    result = new SortColumn(columns.indexOf(columnName));

    if (ASCENDING_PREFIX.equals(direction)) {
      result.setAscending(true);
    } else if (DESCENDING_PREFIX.equals(direction)) {
      result.setAscending(false);
    } else {
      throw new InvalidArgumentException("Invalid sort argument.");
    }

    return result;
  }
}
