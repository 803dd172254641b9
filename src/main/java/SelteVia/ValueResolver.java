/*
 * Applies three string codes, or looks up a resolved value by code and index.
 */
package SelteVia;

public interface ValueResolver
{
	void apply(String code1, String code2, String code3) throws SqlException;

	ResolvedValue lookup(final String code1, final int idx) throws SqlException;
}
