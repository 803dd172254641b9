package SelteVia;

/** A loaded template or script that can run in a context. */
public interface RichTemplate {
  ScriptElement getScriptRoot();

  void execute(RenderContext context) throws SqlException;

  default ScriptElement getScript() {
    return getScriptRoot();
  }

  default void render(RenderContext context) throws SqlException {
    execute(context);
  }
}
