package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The keyword factory of the script parser: attach builds the keyword of an element from its tag
 * ("rsb:set" gives a SetElement ...) and shows the new child to its parent's keyword. Elements
 * inside rsb:info get no keyword; a tag that names no keyword becomes an ExecutableCall, which runs
 * the operation of that name.
 */
public class ElementSupport {
  private static final Hashtable keywords = new Hashtable();

  static {
    keywords.put("script", ScriptElement.class);
    keywords.put("set", SetElement.class);
    keywords.put("unset", UnsetCommand.class);
    keywords.put("if", IfTag.class);
    keywords.put("else", ElseBlock.class);
    keywords.put("enum", RsbEnumElement.class);
    keywords.put("map", RsbMapOperation.class);
    keywords.put("select", SelectKeyWord.class);
    keywords.put("case", RsbCaseKeyWord.class);
    keywords.put("default", DefaultBlock.class);
    keywords.put("break", BreakStatement.class);
    keywords.put("catch", CatchBlock.class);
    keywords.put("finally", RsbFinallyKeyWord.class);
    keywords.put("first", ExecFirstBlock.class);
    keywords.put("last", ExecLastBlock.class);
    keywords.put("call", CallKeyword.class);
    keywords.put("push", PushKeyWord.class);
    keywords.put("info", InfoKeyWord.class);
    keywords.put("print", PrintNode.class);
    keywords.put("restrict", RestrictKeyWord.class);
    keywords.put("cache", CacheKeyWord.class);
    keywords.put("include", IncludeTag.class);
    keywords.put("includec", IncludeDirective.class);
    keywords.put("render", RenderTag.class);
  }

  /** Builds the keyword of an element into element.keyword. */
  public static void attach(RsbElement element) throws SqlException {
    RsbElement parent = element.getParent();
    if (parent != null && parent.getDisplayName().equalsIgnoreCase("rsb:info")) {
      ((Renderable)parent.keyword).parseChild(element);
      return;
    }
    Class type = (Class)keywords.get(element.getTagName().toLowerCase());
    try {
      if (type == null)
        element.keyword = new ExecutableCall(element);
      else
        element.keyword = type.getConstructor(new Class[] { RsbElement.class }).newInstance(new Object[] { element });
    } catch (java.lang.reflect.InvocationTargetException e) {
      if (e.getCause() instanceof SqlException)
        throw (SqlException)e.getCause();
      throw new IncludeException(element.getDisplayName(), ErrorFormatter.format(e.getCause()), element);
    } catch (ReflectiveOperationException e) {
      throw new IncludeException(element.getDisplayName(), ErrorFormatter.format(e), element);
    }
    if (parent != null && parent.keyword instanceof Renderable)
      ((Renderable)parent.keyword).parseChild(element);
  }

  /** A keyword that needs an enclosing element: the parent must exist and carry a keyword. */
  public static void validate(RsbElement parent) throws IncludeException {
    if (parent == null || parent.keyword == null)
      throw new IncludeException("rsb:parse", "The element must be used inside another keyword.");
  }

  /** Runs the keywords of an element's children in order. */
  public static void executeChildren(RsbElement element, RenderContext context) throws SqlException {
    Vector children = (Vector)element.getChildren().clone();
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      Object keyword = ((RsbElement)e.nextElement()).keyword;
      if (keyword instanceof Executable)
        ((Executable)keyword).execute(context);
    }
  }

  /** Writes the compiled form of an element's children. */
  public static void writeChildren(RsbElement element, CodeWriter writer) throws SqlException {
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();) {
      Object keyword = ((RsbElement)e.nextElement()).keyword;
      if (keyword instanceof Executable)
        ((Executable)keyword).writeCode(writer);
    }
  }
}
