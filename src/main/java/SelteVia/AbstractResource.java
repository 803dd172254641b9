/*
 * Base for SQL statement nodes that hold a connection context, a root table reference, a display
 * name and lists of names and literal items. Column lookups (filterFields, getFieldNames,
 * findField) all read getFields, which is empty by default. Table lookups go through findNode,
 * which checks only the root and the root's nested table. findTable extends that search along the
 * join chain. Subclasses supply process and clone, and can use copyFrom to take over another
 * resource's state.
 */
package SelteVia;

public abstract class AbstractResource
  implements SqlNode, ResourceNode
{
  protected ConnectionContext context;
  /**
   * Replaced by a clone in copyFrom, so a copied resource gets its own list object.
   */
  protected ColumnList<String> names = new ColumnList();
  protected String name;
  /**
   * Starting point of every table lookup: findNode, resolveName, getDisplayName and findTable all
   * begin here, and with a null root they find nothing.
   */
  protected TableRef root;
  protected ColumnList<Literal> items = new ColumnList();

  @Override
  public abstract void process(NodeVisitor visitor)
    throws Exception;

  protected AbstractResource(ConnectionContext context)
  {
    this.context = context;
  }

  public ConnectionContext getContext()
  {
    return this.context;
  }

  public TableRef getRoot()
  {
    return this.root;
  }

  public ColumnList<String> getNames()
  {
    return this.names;
  }

  /**
   * Returns a fresh empty list unless overridden, so without an override filterFields and
   * getFieldNames return empty lists and findField returns null unless a derived table delegates
   * the lookup.
   */
  public ColumnList<ColumnMapping> getFields()
  {
    return new ColumnList();
  }

  /**
   * No-op here, like the source accessors below; the base class stores neither fields nor a
   * source.
   */
  public void setFields(ColumnList<ColumnMapping> fields)
  {
  }

  public AbstractHandler getSource()
  {
    return null;
  }

  public void setSource(AbstractHandler handler)
  {
  }

  public void clearSource(AbstractHandler handler)
  {
  }

  public ColumnList<ColumnMapping> filterFields(String match, String alias)
  {
    boolean matched;
    
    ColumnList result = new ColumnList();
    ColumnList<ColumnMapping> fields = getFields();
    if (fields != null)
      for (ColumnMapping field : fields)
      {
        // Reset for each field. A field is kept if either test passes, so with match and alias
        // both null the result is empty. For example, alias "total" keeps a field whose alias is
        // "TOTAL".
        matched = false;
        if (match != null) {
          matched |= field.matches(match);
        }

        if (alias != null) {
          matched |= alias.equalsIgnoreCase(field.getAlias());
        }

        if (matched) {
          result.add(field);
        }
      }
    return result;
  }

  public ColumnList<String> getFieldNames()
  {
    ColumnList fieldNames = new ColumnList();
    for (ColumnMapping field : getFields())
    {
      fieldNames.add(field.getName());
    }
    return fieldNames;
  }

  public ColumnMapping findField(String tableName, String fieldName)
  {
    // A missing field name ends the lookup at once.
    if (fieldName == null)
      return null;
    TableRef tableRef = null;
    // An empty qualifier is treated like no qualifier, so every field stays a candidate.
    if ((tableName != null) && (tableName.length() > 0)) {
      tableRef = findNode(tableName);
      // A derived table answers from its own query, looked up without a qualifier.
      if ((tableRef != null) && (tableRef.isDerived())) {
        return tableRef.getQuery().findField(null, fieldName);
      }
    }

    for (ColumnMapping field : getFields())
    {
      String columnName = field.getName();
      String columnAlias = field.getAlias();
      TableRef fieldTable = field.getTable();
      // Holds 1 when the field's table fits the qualifier; stays 0 when the qualifier resolved but
      // the field has no table.
      int matched = 0;
      if (tableRef != null) {
        String refName = tableRef.getName();
        String refAlias = tableRef.getAlias();
        if (fieldTable != null) {
          // The field's table is compared case-sensitively, first with the qualifier text, then
          // with the resolved table's name and alias. Example: qualifier "o" resolves to the root
          // named "orders" with alias "o". A field on table "orders" (no alias) fails the first
          // test but matches refName, so matched becomes 1.
          if ((!tableName.equals(fieldTable.getName())) && (!tableName.equals(fieldTable.getAlias())))
          {
            if ((refName.equals(fieldTable.getName())) || (refName.equals(fieldTable.getAlias())))
            {
              matched = 1;
            }
            else if ((refAlias.equals(fieldTable.getName())) || (refAlias.equals(fieldTable.getAlias())))
            {
              matched = 1;
            }
            else
            {
              matched = 0;
            }
          }
          else
          {
            matched = 1;
          }
        }
      }
      else {
        // With no qualifier, or one findNode could not resolve, every field is a candidate and
        // only the column test below applies.
        matched = 1; }
      if ((matched != 0) && (
        (fieldName.equalsIgnoreCase(columnName)) || (fieldName.equalsIgnoreCase(columnAlias))))
      {
        // The field name is compared without case against the column name or alias; the first
        // match in getFields order is returned as a clone.
        return (ColumnMapping)field.clone();
      }
    }
    return null;
  }

  public String resolveName(String nodeName)
  {
    // Follows derived tables recursively down to the root table of the innermost query. A plain
    // table returns its own name, and an unresolved name is returned unchanged.
    TableRef tableRef = findNode(nodeName);
    if (tableRef != null) {
      if (tableRef.getQuery() == null) {
        return tableRef.getName();
      }
      TableRef queryRoot = tableRef.getQuery().getRoot();
      if (queryRoot != null)
      {
        return tableRef.getQuery().resolveName(queryRoot.getName());
      }
    }
    return nodeName;
  }

  public TableRef findNode(String nodeName)
  {
    TableRef found = null;
    TableRef rootRef;

    // A null root gives null. A null name gives the root itself.
    if ((getRoot() == null) || (nodeName == null)) {
      found = getRoot();
    } else {
      rootRef = getRoot();
      if ((StringUtil2.equalsIgnoreCase(nodeName, rootRef.getName())) || 
        (StringUtil2.equalsIgnoreCase(nodeName, rootRef.getAlias())))
      {
        found = rootRef;
      }
      else
      {
        // Only one level below the root is searched here; joined tables are reached through
        // findTable.
        TableRef innerRef = rootRef.getTable();
        if ((innerRef != null) && (
          (StringUtil2.equalsIgnoreCase(nodeName, innerRef.getName())) || (StringUtil2.equalsIgnoreCase(nodeName, innerRef.getAlias()))))
        {
          found = innerRef;
        }
      }
    }
    return found;
  }

  public ColumnList<Literal> getItems()
  {
    return this.items;
  }

  public String getDisplayName()
  {
    // An explicit name wins; otherwise the root's nested table name is used, and "" when neither
    // exists.
    if (SqlParser.isNotEmpty(this.name)) {
      return this.name;
    }
    if (getRoot() == null) {
      return "";
    }
    TableRef tableRef = getRoot().getTable();
    if ((tableRef != null) && (tableRef.getName() != null)) {
      return tableRef.getName();
    }
    return "";
  }

  public void setRoot(TableRef root)
  {
    this.root = root;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public boolean hasItems()
  {
    // Only a ListResource can report items, and only when its list is non-null and non-empty.
    return ((this instanceof ListResource)) && (((ListResource)this).getList() != null) && (((ListResource)this).getList().size() > 0);
  }

  @Override
  public abstract Object clone();

  protected void copyFrom(AbstractResource source)
  {
    this.context = source.context;
    this.names = (source.names == null ? null : (ColumnList)source.names.clone());
    this.name = source.name;
    // The root reference is shared with the source, not cloned.
    this.root = source.root;
    this.items = (source.items == null ? null : (ColumnList)source.items.clone());
  }

  /** A table of the statement by name or alias: the root, its nested table or a joined table. */
  public TableRef findTable(String name)
  {
    TableRef found = findNode(name);
    // Used only when findNode fails. It walks root, then each join's table, in order. Example:
    // with root "a" joined to "b" joined to "c", findTable("C") returns the third table, because
    // names and aliases are compared without case.
    for (TableRef t = getRoot(); found == null && t != null && t.getJoin() != null; ) {
      t = t.getJoin().getTable();
      if (StringUtil2.equalsIgnoreCase(name, t.getName()) || StringUtil2.equalsIgnoreCase(name, t.getAlias()))
        found = t;
    }
    return found;
  }
}
