/*
 * Records the QueryHandle that owns a table and the table's position. It also holds a schema
 * cursor and a key-index map, which start null and are set together by setSchemaAndKeys. hasSchema
 * reports only whether the schema has been set.
 */
package SelteVia;

import java.util.Hashtable;
import java.util.List;

public class TableDescriptor
{
	private final QueryHandle owner;
	private final int position;
	
	private RowCursor schema;
	private Hashtable<String, List<AttributeType>> keyIndexes;
	
	public TableDescriptor(QueryHandle owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}

	public QueryHandle getOwner()
	{
		return this.owner;
	}
	
	public int getPosition()
	{
		return this.position;
	}
	
	public RowCursor getSchema()
	{
		return this.schema;
	}
	
	public Hashtable<String, List<AttributeType>> getKeyIndexes()
	{
		return this.keyIndexes;
	}
	
	public void setSchemaAndKeys(RowCursor schema, Hashtable<String, List<AttributeType>> keyIndexes)
	{
		this.schema = schema;
		this.keyIndexes = keyIndexes;
	}
	
	public boolean hasSchema()
	{
		return this.schema != null;
	}
}
