/*
 * Consumes every remaining token of its statement and does nothing when processed; clone builds an
 * empty instance and copies the base state through copyFrom.
 */
package SelteVia;

class CopyableIterator extends AbstractResource
{
	public CopyableIterator(SqlTokenizer tokens, ConnectionContext cnn) throws Exception
	{
		super(cnn);
		
		// skip all remaining tokens
		while (!tokens.isAtEnd()) { 
			tokens.next();
		}
	}
	
	private CopyableIterator()
	{
		super(null);
	}

	@Override
	public void process(NodeVisitor processor) throws Exception {
	}

	@Override
	public Object clone() {
		CopyableIterator result = new CopyableIterator();
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(AbstractResource other) {
		super.copyFrom(other);
	}
}
