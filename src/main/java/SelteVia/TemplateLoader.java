package SelteVia;

import java.util.Hashtable;

/**
 * The compiled templates a context knows by class name. register and attach record the file a
 * compiled template stands for.
 */
public class TemplateLoader {
  private static final Hashtable templates = new Hashtable();

  public static void add(String name, RichTemplate template) {
    templates.put(name, template);
  }

  public static RichTemplate find(String name) throws SqlException {
    RichTemplate template = (RichTemplate)templates.get(name);
    if (template == null)
      throw new SqlException("rsb:template", "The compiled template " + name + " was not found.");
    return template;
  }

  public static void register(RenderContext context, RichTemplate template, String workingDirectory, String file) {
    if (template != null && template.getScript() != null && file != null)
      template.getScript().setLocation(file);
  }

  public static void attach(RenderContext context, RichTemplate template, String workingDirectory, String file) {
    register(context, template, workingDirectory, file);
  }
}
