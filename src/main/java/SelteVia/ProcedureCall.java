package SelteVia;

/**
 * A stored procedure call, parsed from EXEC[UTE] name [[@]parameter = value, ...]: the procedure
 * is the root, the parameter names the names and their values (literals or parameters) the items.
 */
public class ProcedureCall extends AbstractResource {
  public ProcedureCall(SqlTokenizer tokens, ConnectionContext context) throws Exception {
    super(context);
    tokens.nextToken();
    String[] name = SqlParser.readQualifiedName(tokens);
    this.name = name[2];
    this.root = new TableRef(name[0], name[1], name[2]);
    if (tokens.peek() != null && !tokens.peek().equals(";")) {
      do {
        String parameter = tokens.nextToken();
        this.names.add(parameter.startsWith("@") ? parameter.substring(1) : parameter);
        tokens.expect("=");
        Identifier value = SqlParser.parseExpression(tokens, context);
        if (!(value instanceof Literal))
          throw tokens.createError(Localizer.localize("Only literal values and parameters can be passed to a procedure, not {0}.", value));
        this.items.add((Literal) value);
      } while (tokens.skipOptional(","));
    }
    SqlParser.finishStatement(this, tokens);
  }

  private ProcedureCall() {
    super(null);
  }

  @Override
  public void process(NodeVisitor visitor) throws Exception {
    visitor.visitResource(this);
  }

  @Override
  public Object clone() {
    ProcedureCall call = new ProcedureCall();
    call.copyFrom(this);
    return call;
  }
}
