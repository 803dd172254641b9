/*
 * Rejects rich templates: the constructor, execute and ensureSupported all throw SqlException, so
 * construction never yields an instance, and getScriptRoot returns null.
 */
package SelteVia;

class UnsupportedRichTemplate implements RichTemplate {
    public UnsupportedRichTemplate(String name, String expression) throws SqlException {
        throw new SqlException("rsb:rich_template", "Not supported in this edition.");
    }

    @Override
    public ScriptElement getScriptRoot() {
        return null;
    }

    @Override
    public void execute(RenderContext context) throws SqlException {
        throw new SqlException("rsb:rich_template", "Not supported in this edition.");
    }

    public void ensureSupported() throws SqlException {
        throw new SqlException("rsb:rich_template", "Not supported in this edition.");
    }
}
