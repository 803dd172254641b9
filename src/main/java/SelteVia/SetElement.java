/*
 * Carries out the rsb:set template keyword, which sets an attribute on an item, adds a namespace
 * to it and copies another item into it, in that order, for whichever of these are given. Both
 * constructors hand the raw strings to initExpressions, which compiles each present one into an
 * Expression and checks that attr or item is given and that copyfrom is not combined with attr.
 * execute applies the keyword during rendering, and writeCode emits Java source that calls an Exec
 * method with the same expressions. Without a value expression, the value is the rendered output
 * of the child elements.
 */
package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class SetElement
  implements Executable
{
  private Expression itemExpr;
  private Expression attrExpr;
  private Expression namespaceExpr;
  private Expression copyFromExpr;
  /**
   * Null when built by the string constructor; then there is no child output to capture and no
   * source location to record.
   */
  protected RsbElement element;
  protected Expression valueExpr;
  
  public SetElement(RsbElement element)
    throws IncludeException
  {
    this.element = element;
    String item = null;
    String attr = null;
    String value = null;
    String ns = null;
    String copyFrom = null;
    int count = 0;
    for (Enumeration attributes = this.element.attributes.elements(); attributes.hasMoreElements();)
    {
      RsbAttribute attribute = (RsbAttribute)attributes.nextElement();
      String name = attribute.getName();
      String attributeValue = attribute.getValue();
      if (name.equals("item")) {
        item = attributeValue;
      } else if (name.equals("attr")) {
        attr = attributeValue;
      } else if (name.equals("value")) {
        value = attributeValue;
      } else if (name.equals("ns")) {
        ns = attributeValue;
      } else if (name.equals("copyfrom")) {
        copyFrom = attributeValue;
      } else {
        // Attribute names are compared case-sensitively, and any name outside item, attr, value,
        // ns and copyfrom rejects the element.
        throw new IncludeException(getTagName(), "Unknown attribute \"" + name + "\".", this.element);
      }
      count++;
    }
    initExpressions(item, attr, value, ns, copyFrom);
  }
  
  /**
   * Leaves element null, so each Expression is built with a null element.
   */
  public SetElement(String item, String attr, String value, String ns, String copyFrom)
    throws IncludeException
  {
    initExpressions(item, attr, value, ns, copyFrom);
  }
  
  private void initExpressions(String item, String attr, String value, String ns, String copyFrom)
    throws IncludeException
  {
    if (item != null) {
      this.itemExpr = new Expression(item, this.element);
    }
    if (attr != null) {
      this.attrExpr = new Expression(attr, this.element);
    }
    if (value != null) {
      this.valueExpr = new Expression(value, this.element);
    }
    if (ns != null) {
      this.namespaceExpr = new Expression(ns, this.element);
    }
    if (copyFrom != null) {
      this.copyFromExpr = new Expression(copyFrom, this.element);
    }
    if ((this.attrExpr == null) && (this.itemExpr == null)) {
      throw new IncludeException(getTagName(), "The 'attr' or the 'item' parameter  must be specified.", this.element);
    }
    if ((this.copyFromExpr != null) && (this.attrExpr != null)) {
      throw new IncludeException(getTagName(), "You cannot copy an item into an attribute.", this.element);
    }
  }
  
  @Override
  public void execute(RenderContext context)
    throws SqlException
  {
    context.beginStatement();
    if (this.element != null) {
      context.setLocation(this.element.location);
    }
    execute(this, context);
  }
  
  public static void execute(SetElement setElement, RenderContext context)
    throws SqlException
  {
    ItemSlot item;
    // The target item is the one the item expression names, or the context's current item when
    // there is no item expression.
    if (setElement.itemExpr != null) {
      item = context.getItem(setElement.itemExpr.evaluate(context));
    } else {
      item = context.getCurrentItem();
    }
    String attr = null;
    if (setElement.attrExpr != null) {
      attr = setElement.attrExpr.evaluate(context);
    }
    if (attr != null)
    {
      // The value is evaluated only when an attribute is being set, and before the dotted-name
      // check below, so child output is already rendered if that check throws.
      String value = setElement.evaluateValue(context);
      int dotIndex = attr.indexOf('.');
      if ((setElement.itemExpr != null) && (dotIndex != -1)) {
        throw new IncludeException(setElement.getTagName(), "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + setElement.itemExpr.evaluate(context) + " and attr parameter specified is " + attr + ".", setElement.element);
      }
      // The item name ends at the first dot: attr "order.id" sets attribute "id" on item "order",
      // and "a.b.c" sets "b.c" on "a".
      if (dotIndex != -1) {
        context.getItem(attr.substring(0, dotIndex)).setAttribute(attr.substring(dotIndex + 1), value);
      } else {
        item.setAttribute(attr, value);
      }
    }
    if (setElement.namespaceExpr != null)
    {
      XmlNamespaceBuilder namespace = new XmlNamespaceBuilder(setElement.namespaceExpr.evaluate(context));
      if (namespace == null) {
        throw new IncludeException(setElement.getTagName(), "Invalid namespace: " + setElement.namespaceExpr.evaluate(context), setElement.element);
      }
      // Prefix and URI come from XmlNamespaceBuilder parsing the evaluated ns string.
      item.addNamespace(namespace.prefix, namespace.uri);
    }
    if (setElement.copyFromExpr != null)
    {
      ItemSlot source = context.findItem(setElement.copyFromExpr.evaluate(context));
      // A null result from findItem is reported as a missing item.
      if (source == null) {
        throw new IncludeException(setElement.getTagName(), "The item " + setElement.copyFromExpr.evaluate(context) + " does not exist.", setElement.element);
      }
      item.copyFrom(source, true);
    }
  }
  
  protected String getTagName()
  {
    return "rsb:set";
  }
  
  protected String evaluateValue(RenderContext context)
    throws SqlException
  {
    String result = "";
    // Child output becomes the value only when there is no value expression and there is an
    // element to take children from; with neither, the result stays empty.
    if ((this.valueExpr == null) && (this.element != null))
    {
      // Without a value attribute, the rendered output of the child elements becomes the value.
      OutputStream previousStream = null;
      try
      {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        previousStream = context.getTemplateStream();
        // Children write into the buffer while it is installed, and children with no keyword are
        // skipped.
        context.setTemplateStream(buffer);
        for (Enumeration children = this.element.getChildren().elements(); children.hasMoreElements();)
        {
          Executable executable = (Executable)((RsbElement)children.nextElement()).keyword;
          if (executable != null) {
            executable.execute(context);
          }
        }
        result = Base64Encoder.getString(buffer.toByteArray());
      }
      finally
      {
        // Restores the previous stream even when a child throws, so later output goes back to
        // where it went before.
        context.setTemplateStream(previousStream);
      }
    }
    else
    {
      if (this.valueExpr != null) {
        result = this.valueExpr.evaluate(context);
      }
    }
    return result;
  }
  
  @Override
  public void writeCode(CodeWriter writer)
    throws SqlException
  {
    if (this.element != null) {
      writer.appendSourceInfo(this.element).newLine();
    }
    String className = StringUtil2.getClassName(this);
    // Keeps only the text after the last dot, so a.b.SetElement becomes SetElement; a name with no
    // dot, or with its only dot at the start, stays whole.
    int dotIndex = className.lastIndexOf('.');
    if (dotIndex > 0) {
      className = className.substring(dotIndex + 1);
    }
    // The emitted code repeats the stream swap of evaluateValue: save the stream, install
    // memStream, run the code each child emits, read the buffer into streamVal, call Exec, and
    // restore the stream in finally.
    if ((this.valueExpr == null) && (this.element != null))
    {
      // The saved-stream variable gets its name from newVariableName, while memStream and
      // streamVal are fixed names.
      String oldStream = writer.newVariableName("oldstream");
      writer.append("OutputStream " + oldStream + " = null").endStatement();
      writer.append("try {").newLine().indent();
      writer.append("ByteArrayOutputStream memStream = new ByteArrayOutputStream()").endStatement();
      writer.append(oldStream + " = ").appendContext().append(".getTemplateStream()").endStatement();
      writer.appendContext().append(".setTemplateStream(memStream)").endStatement();
      for (Enumeration children = this.element.getChildren().elements(); children.hasMoreElements();)
      {
        Executable executable = (Executable)((RsbElement)children.nextElement()).keyword;
        if (executable != null) {
          executable.writeCode(writer);
        }
      }
      // Passed as the value argument, so the generated Exec call receives the captured string
      // instead of a value expression.
      VariableExpression streamValue = new VariableExpression();
      streamValue.variableName = "streamVal";
      writer.append("String streamVal = Utilities.getString(memStream.toByteArray())").endStatement();
      writer.append("RSBSetcKeyWord").append(".Exec(").appendArguments("RSBSetcKeyWord", this.itemExpr, this.attrExpr, streamValue, this.namespaceExpr, this.copyFromExpr).append(", ").appendContext().append(")").endStatement().unindent();
      writer.append("} finally {").newLine().indent();
      writer.appendContext().append(".setTemplateStream(" + oldStream + ")").endStatement().unindent();
      writer.append("}").newLine();
    }
    else if (this.valueExpr != null)
    {
      // When both the value expression and the element are null, neither branch runs and no call
      // is emitted.
      writer.append(className).append(".Exec(").appendArguments(className, this.itemExpr, this.attrExpr, this.valueExpr, this.namespaceExpr, this.copyFromExpr).append(", ").appendContext().append(")").endStatement();
    }
  }
}
