package SelteVia;

/** A function call, in a select list, a condition or as a table source: NAME(args) [AS alias]. */
public class FunctionCall extends ColumnMapping {
  private final ColumnList<Identifier> args;

  public FunctionCall(String name, String alias, ColumnList<Identifier> args) {
    super(null, name, alias);
    this.args = args == null ? new ColumnList<Identifier>() : args;
  }

  public ColumnList<Identifier> getArgs() {
    return args;
  }

  public ColumnList<Identifier> getArguments() {
    return args;
  }

  /** The second name of the call (its alias). */
  public String getQualifier() {
    return alias;
  }

  public ColumnList<Identifier> getParameters() {
    return args;
  }

  @Override
  public Object clone() {
    return new FunctionCall(name, alias, (ColumnList<Identifier>) args.clone());
  }
}
