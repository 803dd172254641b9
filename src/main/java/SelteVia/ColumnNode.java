/*
 * Represents one result column, built in one of two ways. One constructor copies another column
 * key and records the bucket it came from and its position. The other builds a column from a
 * mapping and its metadata. assign later moves the column to another key's position, name and
 * metadata, and evaluate renders it as a bracketed name.
 */
package SelteVia;

import SelteVia.ClauseResolver.ColumnIndex.ColumnBucket;

public class ColumnNode extends AbstractColumn {
  private int position = -1;
  private ColumnBucket source;
  private boolean pseudoColumn2 = false;

  public ColumnNode(ColumnBucket item, ColumnKey ex, int position, int group) throws Exception {
    super(ex.getPath(), ex.getName(), ex.getMetadata(), ex.getTableName(), ex.getLabel(), ex.getExpression());
    this.setGroupIndex(group);
    this.source = item;
    this.position = position;
    this.pseudoColumn2 = ex.isPseudoColumn();
  }

  /**
   * The label is always null on this path, and the pseudo-column flag is set only when the
   * metadata carries a column whose ISPSEUDOCOLUMN attribute matches "true" ignoring case.
   */
  public ColumnNode(Expression2 mapping, ColumnExpr expression) {
    this(mapping.getPath(), mapping.getName(), mapping.getTable(), mapping.getTableAlias(), null, expression);
    ColumnMetadata2 md = mapping.getMetadata();
    if (md != null) {
      AttributeType ac = md.getColumn();
      if (ac != null) {
        this.pseudoColumn2 = Comparator2.equalsIgnoreCase(ac.getAttribute("ISPSEUDOCOLUMN"), "true");
      }
    }

  }

  protected ColumnNode(Identifier path, String name, TableRef table, String tableAlias, String label, ColumnExpr expression) {
    super(path, name, table, tableAlias, label, expression);
  }

  @Override
  public boolean isPseudoColumn() {
    // True if either this node's own flag or the base class marks it as a pseudo-column.
    return this.pseudoColumn2 || super.isPseudoColumn();
  }

  @Override
  public void assign(ColumnKey ex) throws Exception {
    // Locked keys leave this column untouched.
    if (ex.isLocked()) return;
    // Landing on the same position it already holds runs the duplicate-column check with the
    // current name and metadata before they are overwritten.
    if (this.position == ex.getPrecision()) {
      ClauseResolver.checkDuplicateColumn(this.getName(), this.getMetadata());
    }

    this.position = ex.getPrecision();
    this.setName(ex.getName());
    this.setMetadata(ex.getMetadata());
  }

  @Override
  protected AbstractColumn createCopy(int group, ColumnBucket item) throws Exception {
    // The group argument becomes the copy's position, and this column's own group index is carried
    // over as the copy's group.
    return new ColumnNode(item, this, group, this.getGroupIndex());
  }

  @Override
  public int getPrecision() {
    return this.position;
  }

  @Override
  public String toString() {
    return "<" + this.getName() + ":" + this.getMetadata() + ":" + this.getLabel() + ">";
  }

  @Override
  public ColumnBucket getColumnBucket() {
    return this.source;
  }

  @Override
  public String evaluate() throws Exception {
    StringBuilder builder = new StringBuilder();
    builder.append("[").append(this.getName()).append("]");
    // For example, name "Id" with table name "Orders" renders as "[Id] AS [Orders]". With an empty
    // table name it is just "[Id]".
    if (!Comparator2.isNullOrEmpty(this.getTableName())) {
      builder.append(" AS [").append(this.getTableName()).append("]");
    }

    return builder.toString();
  }
}
