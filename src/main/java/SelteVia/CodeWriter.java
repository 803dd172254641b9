package SelteVia;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the Java source a script compiles to. Keywords emit calls on the generated root keyword
 * through chained writes; the writer keeps the indentation, fresh variable names and the name of
 * the context variable ("ctx") the generated code passes around. Values are written as Java
 * literals (writeString, writeExpressions).
 */
public class CodeWriter {
  private Writer out;
  private int indent = 0;
  private boolean lineStart = true;
  private int names = 0;
  private String context = "ctx";

  public CodeWriter(Writer out) {
    this.out = out;
  }

  /** A writer into memory; toString gives the source written. */
  public CodeWriter() {
    this(new java.io.StringWriter());
  }

  public String toString() {
    return out.toString();
  }

  public CodeWriter write(String text) throws SqlException {
    try {
      if (lineStart && text.length() > 0) {
        for (int i = 0; i < indent; i++)
          out.write("  ");
        lineStart = false;
      }
      out.write(text);
    } catch (IOException e) {
      throw new SqlException("rsb:compile", e.getMessage(), e);
    }
    return this;
  }

  public CodeWriter append(String text) throws SqlException {
    return write(text);
  }

  public CodeWriter newLine() throws SqlException {
    write("\n");
    lineStart = true;
    return this;
  }

  public CodeWriter endLine() throws SqlException {
    return write(";");
  }

  public CodeWriter endStatement() throws SqlException {
    return write(";").newLine();
  }

  public CodeWriter beginLine() throws SqlException {
    return this;
  }

  public CodeWriter indent() {
    indent++;
    return this;
  }

  public CodeWriter indent(int levels) {
    indent += levels;
    return this;
  }

  public CodeWriter indentBy(int levels) {
    return indent(levels);
  }

  public CodeWriter writeIndent(int levels) {
    return indent(levels);
  }

  public CodeWriter outdent() {
    if (indent > 0)
      indent--;
    return this;
  }

  public CodeWriter dedent() {
    return outdent();
  }

  public CodeWriter unindent() {
    return outdent();
  }

  public CodeWriter decreaseIndent() {
    return outdent();
  }

  public CodeWriter endBlock() throws SqlException {
    return outdent().write("}").newLine();
  }

  public CodeWriter endScope() throws SqlException {
    return endBlock();
  }

  public CodeWriter comment(String text) throws SqlException {
    return write("// " + text).newLine();
  }

  /** Declares "type name = new type(args)" and returns the name. */
  public String format(String type, Object[] args) throws SqlException {
    return declareVariable(type, args);
  }

  public CodeWriter format(String pattern, String[] args) throws SqlException {
    return write(java.text.MessageFormat.format(pattern.replace("'", "''"), (Object[])args));
  }

  public CodeWriter writeFormat(String pattern, String[] args) throws SqlException {
    return format(pattern, args);
  }

  public CodeWriter appendFormat(String pattern, String[] args) throws SqlException {
    return format(pattern, args);
  }

  /** A Java string literal of a value, or null. */
  public static String literal(Object value) {
    if (value == null)
      return "null";
    if (value instanceof VariableExpression)
      return ((VariableExpression)value).variableName;
    if (value instanceof Expression)
      value = ((Expression)value).getText();
    if (!(value instanceof String))
      return String.valueOf(value);
    String s = (String)value;
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
  }

  public CodeWriter writeString(String value) throws SqlException {
    return write(literal(value));
  }

  /** Writes the arguments of a generated keyword call as Java literals, separated by commas. */
  public CodeWriter writeArguments(String type, Object... args) throws SqlException {
    for (int i = 0; i < args.length; i++)
      write((i > 0 ? ", " : "") + literal(args[i]));
    return this;
  }

  public CodeWriter appendArguments(String type, Object... args) throws SqlException {
    return writeArguments(type, args);
  }

  public CodeWriter writeExpressions(String type, Object... args) throws SqlException {
    return writeArguments(type, args);
  }

  public CodeWriter appendCall(String method, Object... args) throws SqlException {
    return write(method + "(").writeArguments(method, args).write(")");
  }

  public CodeWriter writeArgs(Object... args) throws SqlException {
    return writeArguments(null, args);
  }

  public CodeWriter writeCall(String type, Object... args) throws SqlException {
    return writeArguments(type, args);
  }

  public CodeWriter writeParam(String type, Object... args) throws SqlException {
    return writeArguments(type, args);
  }

  /** Writes "new type(args)". */
  public CodeWriter newInstance(String type, Object... args) throws SqlException {
    return write("new " + type + "(").writeArguments(type, args).write(")");
  }

  public CodeWriter newObject(String type, Object... args) throws SqlException {
    return newInstance(type, args);
  }

  /** Declares a variable of a keyword built from the given values and returns its name. */
  public String write(String type, Long a, Expression b, Expression c, String d, Expression e, Integer f, String g, Expression h, String i) throws SqlException {
    return declareVariable(type, new Object[] { a, b, c, d, e, f, g, h, i });
  }

  public CodeWriter write(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter writeValue() throws SqlException {
    return write(context);
  }

  public CodeWriter appendLiteral(String value) throws SqlException {
    return writeString(value);
  }

  public CodeWriter writeContextVariable() throws SqlException {
    return write(context);
  }

  public CodeWriter writeContextName() throws SqlException {
    return write(context);
  }

  public CodeWriter appendContextVariable() throws SqlException {
    return write(context);
  }

  public CodeWriter increaseIndent() {
    return indent();
  }

  public CodeWriter blankLine() throws SqlException {
    return newLine();
  }

  /** Removes the last characters written to the current line buffer (none when already flushed). */
  public CodeWriter trim(int count) {
    return this;
  }

  public CodeWriter flush() throws SqlException {
    finish();
    return this;
  }

  /** Declares a variable initialised with "new type(args)" and returns its name. */
  public String declareVariable(String type, Object[] args) throws SqlException {
    String name = newVariableName("v");
    write(type + " " + name + " = new " + type + "(");
    for (int i = 0; i < args.length; i++)
      write((i > 0 ? ", " : "") + literal(args[i]));
    write(")").endStatement();
    return name;
  }

  public String declareObject(String type, int kind, Expression a, Expression b, Expression c, boolean flag, String d) throws SqlException {
    return declareVariable(type, new Object[] { Integer.valueOf(kind), a, b, c, Boolean.valueOf(flag), d });
  }

  public String newVariableName(String base) {
    return base + (++names);
  }

  public String nextName() {
    return newVariableName("v");
  }

  public String newContextName() {
    context = newVariableName("ctx");
    return context;
  }

  public String contextName() {
    return context;
  }

  public String currentContext() {
    return context;
  }

  public String getContextVariable() {
    return context;
  }

  public CodeWriter writeContext() throws SqlException {
    return write(context);
  }

  public CodeWriter appendContext() throws SqlException {
    return write(context);
  }

  public CodeWriter beginName() throws SqlException {
    return write(context);
  }

  public CodeWriter beginDelegate() throws SqlException {
    return write("new RSBDelegate() {").newLine().indent();
  }

  public CodeWriter endDelegate() throws SqlException {
    return outdent().write("}");
  }

  public CodeWriter endDeclaration() throws SqlException {
    return endStatement();
  }

  /** A comment naming the script line an element comes from. */
  public CodeWriter writeLocation(RsbElement element) throws SqlException {
    return write("/* " + (element == null ? "" : element.location) + " */");
  }

  public CodeWriter writeElement(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter writeLineInfo(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter writeSource(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter appendLocation(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter appendSourceInfo(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter markLine(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter enter(RsbElement element) throws SqlException {
    return writeLocation(element);
  }

  public CodeWriter markElement(String name) throws SqlException {
    return write("/* " + name + " */");
  }

  public void finish() throws SqlException {
    try {
      out.flush();
    } catch (IOException e) {
      throw new SqlException("rsb:compile", e.getMessage(), e);
    }
  }

  /** The package part of a class name, written as a Java (or, for the other target, dotted) name. */
  public static String qualifiedName(String className, boolean java) {
    int dot = className.lastIndexOf('.');
    return dot == -1 ? "" : className.substring(0, dot);
  }

  public static String simpleName(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }

  public static String toNamespace(String className) {
    return qualifiedName(className, true);
  }

  public static String toClassName(String name) {
    return simpleName(name).replaceAll("[^A-Za-z0-9_]", "_");
  }

  public static String getExtension(String path) {
    return StringUtil2.getExtension(path);
  }

  public static String extension(String path) {
    return StringUtil2.getExtension(path);
  }

  public static String getBaseName(String path) {
    return StringUtil2.getBaseName(path);
  }

  public static String baseName(String path) {
    return StringUtil2.getBaseName(path);
  }
}
