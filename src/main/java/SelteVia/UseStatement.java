/*
 * Parses a USE statement: it expects the USE keyword, skips whitespace, takes the next token as
 * the database name, and raises a syntax error unless the input ends there with a non-null name.
 * process does nothing, and clone copies the name through copyFrom.
 */
package SelteVia;

class UseStatement extends AbstractResource {
    private String database;
   
    public UseStatement(SqlTokenizer tokenizer, ConnectionContext context)
        throws Exception {

        super(context);

        // USE
        tokenizer.expect("USE");

        // SPACE
        SqlParser.skipWhitespace(this, tokenizer);

        // database name
        database = tokenizer.nextToken();

		// A trailing token, as in "USE db extra", fails the atEnd check and raises the syntax
		// error.
		if(tokenizer.atEnd() && database != null) {
		} else {
			SqlErrors.raise("sqlSyntaxException", "Syntax error.");
		}	
   }

    /**
     * Used only by clone with a null context; copyFrom then fills in the base fields and the
     * database name.
     */
    private UseStatement() {
        super(null);
    }

    public String getDatabase() {
        return database;
    }

    @Override
    public void process(NodeVisitor visitor) 
        throws Exception {
    }

    @Override
    public Object clone() {
        UseStatement useStmt = new UseStatement();
        useStmt.copyFrom(this);
        return useStmt;
    }

    @Override
    protected void copyFrom(AbstractResource from) {
        super.copyFrom(from);
        database = ((UseStatement) from).database;
    }

}
