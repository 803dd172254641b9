package SelteVia;

/**
 * Base of the SQL engine's built-in functions: a name, a result type (a java.sql.Types code and,
 * where given, a DataType2) and the least and most arguments a call may pass.
 */
public abstract class AbstractFunction implements FunctionDefinition {
  protected static final ValueConverter converter = new ValueConverter();
  protected static final ValueConverter values = converter;

  private final String name;
  private final DataType2 dataType;
  private final int sqlType;
  private final int minArgs;
  private final int maxArgs;

  protected AbstractFunction(String name, DataType2 dataType, int sqlType, int minArgs, int maxArgs) {
    this.name = name;
    this.dataType = dataType;
    this.sqlType = sqlType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract Object evaluate(Object[] args) throws Exception;

  public String getName() {
    return name;
  }

  public boolean isServerSide() {
    return false;
  }

  public int getSqlType() {
    return sqlType;
  }

  public DataType2 getDataType() {
    return dataType != null ? dataType : new DataType2(sqlType, 0, 0, 0);
  }

  /** Throws the function's error when the call passes fewer or more arguments than allowed. */
  protected void checkArgs(Object[] args) throws SqlException {
    int count = args == null ? 0 : args.length;
    if (count < minArgs)
      throw FunctionErrors.create(name, FunctionErrors.localize("The function {0} needs at least {1} arguments.", name, minArgs), null);
    if (maxArgs >= 0 && count > maxArgs)
      throw FunctionErrors.create(name, FunctionErrors.localize("The function {0} takes at most {1} arguments.", name, maxArgs), null);
  }

  protected void checkArguments(Object[] args) throws SqlException {
    checkArgs(args);
  }

  protected void validateArgs(Object[] args) throws SqlException {
    checkArgs(args);
  }
}
