package SelteVia;

/** The base of every expression of the SQL tree: columns, literals, operators and conditions. */
public abstract class Identifier implements SqlNode {
  public String getName() {
    return null;
  }

  public String getAlias() {
    return null;
  }

  public boolean hasAlias() {
    return getAlias() != null && getAlias().length() > 0;
  }

  public boolean isCorrelated() {
    return false;
  }

  public ValueDescriptor getDefaultValue() {
    return ValueDescriptor.empty();
  }

  /** The value of a literal, else null. */
  public DataValue getLiteralValue() {
    return null;
  }

  public DataValue getDataValue() {
    return getLiteralValue();
  }

  @Override
  public abstract Object clone();

  protected void copyFrom(Identifier source) {
  }

  @Override
  public String toString() {
    return DialectFactory.getDefault().expressionSql(this);
  }

  /** The typed value of a literal (see DataValue), else the default. */
  public ValueDescriptor getDescriptor() {
    return getDataValue() != null ? getDataValue() : getDefaultValue();
  }
}
