/*
 * Callbacks for handling text, handling flags and creating a result against a RenderContext.
 */
package SelteVia;

interface OutputHandler
{
	void handleText(final String code);
	void handleFlag(final RenderContext vm, boolean root) throws SqlException;
	EntityType createResult(final RenderContext vm) throws SqlException;
}
