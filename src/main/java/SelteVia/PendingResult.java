/*
 * Holds a request with its parameter list, an index starting at zero and an optional error, so a
 * caller can record progress through the items and any failure.
 */
package SelteVia;

import java.util.List;

class PendingResult
{
	private SqlText request;
	private List<QueryParameter> items;
	private int index;
	private Exception error;

	public PendingResult(final SqlText request, final List<QueryParameter> items)
	{
		this.request = request;
		this.items = items;
		index = 0;
	}

	public SqlText getRequest()
	{
		return request;
	}

	public void setIndex(final int i)
	{
		this.index = i;
	}

	public void setError(Exception e)
	{
		error = e;
	}

	public int getIndex()
	{
		return index;
	}

	public Exception getError()
	{
		return error;
	}

	public List<QueryParameter> getItems()
	{
		return items;
	}
}
