package SelteVia;

/** A function without arguments that answers a fixed type code. */
public class TypedFunction extends AbstractFunction {
  private int typeCode;

  public TypedFunction() {
    super("TYPECODE", null, java.sql.Types.INTEGER, 0, 0);
  }

  public void setTypeCode(int typeCode) {
    this.typeCode = typeCode;
  }

  public int getTypeCode() {
    return typeCode;
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArgs(args);
    return typeCode;
  }
}
