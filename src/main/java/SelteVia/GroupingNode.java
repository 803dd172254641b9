package SelteVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent of the GROUP BY or ORDER BY items of a SELECT. With GROUP BY items its columns are the
 * grouping columns, which every plain column of the SELECT must match (see ClauseResolver).
 */
public class GroupingNode extends AbstractNamedNode {
  private final ColumnList<Identifier> groupItems;
  private final List<ColumnKey> sortColumns = new ArrayList<ColumnKey>();

  public GroupingNode(ColumnList<Identifier> groupItems, ColumnList<OrderItem> orderItems) {
    super(groupItems == null || groupItems.isEmpty() ? "ORDER BY" : "GROUP BY", null);
    this.groupItems = groupItems;
  }

  @Override
  public String getClauseName() {
    return getName();
  }

  @Override
  public boolean isStarAlias() {
    return groupItems != null && !groupItems.isEmpty();
  }

  /** Takes the GROUP BY column an ORDER BY item stands for as a sort column of the group. */
  public void substitute(ColumnKey column) {
    sortColumns.add(column);
  }
}
