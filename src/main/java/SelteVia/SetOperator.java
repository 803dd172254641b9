/*
 * Enumerates the four set operators; fromName resolves a constant by its exact name.
 */
package SelteVia;

public enum SetOperator
{
	UNION, UNION_ALL, EXCEPT, INTERSECT;

	public static SetOperator[] getAll()
	{
		return SetOperator.values().clone();
	}

	public static SetOperator fromName(String name)
	{
		return SetOperator.valueOf(SetOperator.class, name);
	}
}
