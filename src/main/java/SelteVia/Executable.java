package SelteVia;

/**
 * A keyword of a parsed script: execute runs it in a context, writeCode emits the equivalent
 * compiled form.
 */
public interface Executable {
  void execute(RenderContext context) throws SqlException;

  void writeCode(CodeWriter writer) throws SqlException;
}
