package SelteVia;

/**
 * A Visitor that keeps a reference to another Visitor.
 */
public abstract class DelegatingCallback<P> implements Visitor<P>
{
	Visitor<P> delegate;
	
	public DelegatingCallback(Visitor<P> delegate)
	{
		this.delegate = delegate;
	}
	
        /**
         * Null batches are skipped without calling handle. Exceptions from handle are rethrown
         * unchanged.
         */
        @Override
        public <R> void visit(ResultBatch<R, P> v) throws Exception
        {
            try
            {
            	if (v != null) {
            		handle(v);
            	}
	     }
	     catch (Exception e)
	     {
				throw e;
	    }
	}
	
	/**
	* Implement this method to receive the results passed to visit.
	*/
	protected abstract <R> void handle(ResultBatch<R, P> v) throws Exception;	
	
	/**
	 * Returns the visitor given to the constructor, so callbacks can be chained.
	 */
	@Override
	public Visitor<P> next()
	{
		return delegate;
	}

}
