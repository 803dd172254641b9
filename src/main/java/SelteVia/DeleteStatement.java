/*
 * Parses a SQL DELETE into a target table plus either a WHERE EXISTS subquery or a general
 * condition, and holds the result for later use. The parsing constructor consumes tokens in order:
 * DELETE, an optional FROM, a qualified table name, then the filter. getSource, setSource and
 * clearSource let other code read, replace or extend the condition, while process does nothing.
 */
package SelteVia;

public class DeleteStatement extends AbstractResource
{
  private ResultSetInfo existsClause;
  private AbstractHandler whereClause;
  
  @Override
  public void process(NodeVisitor visitor)
    throws Exception
  {}
  
  @Override
  public AbstractHandler getSource()
  {
    return this.whereClause;
  }
  
  @Override
  public void setSource(AbstractHandler source)
  {
    this.whereClause = source;
  }
  
  @Override
  public void clearSource(AbstractHandler condition)
  {
    if (this.whereClause == null) {
      this.whereClause = condition;
    } else {
      // A further condition is ANDed on: with where a = 1, adding b = 2 gives BinaryCondition(a =
      // 1, And, b = 2), and each later call nests the prior tree as the left operand.
      this.whereClause = new BinaryCondition(this.whereClause, LogicalOperator.And, condition);
    }
  }
  
  public DeleteStatement(ConnectionContext context)
  {
    super(context);
  }
  
  public DeleteStatement(SqlTokenizer tokenizer, ConnectionContext context)
    throws Exception
  {
    super(context);
    tokenizer.expect("DELETE");
    parseTableName(tokenizer);
    // Saved so the WHERE/EXISTS lookahead can be undone; the fallback branch restores it before
    // parseCondition reads.
    int position = tokenizer.getPosition();
    // The second token is read only when the first is WHERE, because && short-circuits.
    if (("WHERE".equals(tokenizer.nextToken())) && ("EXISTS".equals(tokenizer.nextToken()))) {
      this.existsClause = SqlParser.parseQuery(tokenizer, context);
    } else {
      tokenizer.setPosition(position);
      this.whereClause = SqlParser.parseCondition(tokenizer, this);
      SqlParser.finishStatement(this, tokenizer);
    }
  }
  
  @Override
  public Object clone()
  {
    // The context passed here is null; copyFrom then takes the state from this statement.
    DeleteStatement copy = new DeleteStatement(null);
    copy.copyFrom(this);
    return copy;
  }
  
  @Override
  protected void copyFrom(AbstractResource source)
  {
    super.copyFrom(source);
    DeleteStatement other = (DeleteStatement)source;
    this.existsClause = (other.existsClause == null ? null : (ResultSetInfo)other.existsClause.clone());
    this.whereClause = (other.whereClause == null ? null : (AbstractHandler)other.whereClause.clone());
  }
  
  private void parseTableName(SqlTokenizer tokenizer)
    throws Exception
  {
    tokenizer.skipOptional("FROM");
    String[] nameParts = SqlParser.readQualifiedName(tokenizer);
    // Index 2 holds the table name and a null or empty one is rejected; indexes 0 and 1 go to
    // TableRef as given.
    if (StringUtil2.isNullOrEmpty(nameParts[2])) {
      throw tokenizer.createError(Localizer.translate("Expected table name but statement ended prematurely."));
    }
    this.name = nameParts[2];
    this.root = new TableRef(nameParts[0], nameParts[1], this.name, this.name);
  }
  
  public ResultSetInfo getExistsClause()
  {
    return this.existsClause;
  }
}
