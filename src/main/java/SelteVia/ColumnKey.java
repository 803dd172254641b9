package SelteVia;

import java.util.List;

/**
 * A column reference of a query (see AbstractColumn): the table it resolves to, the bucket of the
 * clause resolver's index it is registered in, and where its value is read from a row.
 */
public interface ColumnKey extends ExprNode {
  boolean isPlaceholder();

  void setMetadata(TableRef metadata);

  TableRef getMetadata();

  ColumnKey copy(int position, ClauseResolver.ColumnIndex.ColumnBucket type) throws Exception;

  String getName();

  String getLabel();

  Object getValue();

  void setAttachment(Object av);

  void resetAttachment(Object av);

  void bind(Bound key, Bound filter);

  void resolve(EvalContext context) throws Exception;

  Value readValue(Row row) throws Exception;

  Value readIndexedValue(Row row) throws Exception;

  int compareTo(Value val);

  void setRowIndex(int rowIndex);

  int getRowIndex();

  int getGroupIndex();

  boolean isNullValue();

  List<Bound> getSortKeys();

  boolean sameAs(ColumnKey b);

  boolean isPseudoColumn();

  int getDataType();

  String getFullName();

  Identifier getSource();

  boolean hasSource();

  ColumnExpr[] asArray();

  AttributeType describe(int index);

  void assignFrom(int index, AttributeType meta);

  int getSqlType();

  void assign(ColumnKey b) throws Exception;

  ClauseResolver.ColumnIndex.ColumnBucket getColumnBucket();

  String evaluate() throws Exception;

  /** The level the column was registered at (see ColumnNode). */
  int getPrecision();

  // The names the clause resolver uses.

  default TableRef getTable() {
    return getMetadata();
  }

  default void setTable(TableRef table) {
    setMetadata(table);
  }

  default ColumnKey copyTo(int level, ClauseResolver.ColumnIndex.ColumnBucket bucket) throws Exception {
    return copy(level, bucket);
  }

  default ClauseResolver.ColumnIndex.ColumnBucket getBucket() {
    return getColumnBucket();
  }

  default int getLevel() {
    return getPrecision();
  }

  default int getIndex() {
    return getRowIndex();
  }

  default void setIndex(int index) {
    setRowIndex(index);
  }

  default String getColumnName() {
    return getName();
  }

  default Identifier getPath() {
    return getSource();
  }

  default ColumnExpr getExpression() {
    return getParent();
  }

  /** A column whose value is a literal or a parameter, not read from a table. */
  default boolean isLiteral() {
    return hasSource();
  }

  default boolean matches(ColumnKey other) {
    return sameAs(other);
  }

  default void bindTo(ColumnKey other) throws Exception {
    assign(other);
  }

  default boolean isLocked() {
    return false;
  }

  default boolean isReferenced() {
    return false;
  }

  default boolean prefersFirstTable() {
    return false;
  }

  default Value evaluate(Row row) throws Exception {
    return readValue(row);
  }

  default ColumnDefinition getDefinition(int index) {
    return describe(index);
  }

  default TableRef getTableRef() {
    return getTable();
  }

  default String getAlias() {
    return getLabel();
  }

  /** A new key of the same kind, as a * makes one per column of its table. */
  default ColumnKey derive(Identifier source, String alias) throws Exception {
    return copy(getLevel(), getBucket());
  }

  default void bind(int position, AttributeType attribute) {
    assignFrom(position, attribute);
  }

  /** A literal column is not read from the table, so no column of it need match. */
  default boolean isOptional() {
    return isLiteral();
  }

  default int getPosition() {
    return getIndex();
  }

  default void prepare(EvalContext context) throws Exception {
    resolve(context);
  }

  /** A column has no children. */
  default void addChild(String key, ExprNode child) {
    throw new UnsupportedOperationException();
  }
}
