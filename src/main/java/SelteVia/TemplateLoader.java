package SelteVia;

import java.util.Hashtable;

/**
 * A compiled template, loaded by name when first used (compiled://name). The compiled templates
 * are registered with add; register and attach record the file a compiled template stands for.
 */
public class TemplateLoader implements RichTemplate {
  private static final Hashtable templates = new Hashtable();
  private String name;
  private String extension;
  private RichTemplate loaded;

  public TemplateLoader(String name, String extension) {
    this.name = name;
    this.extension = extension;
  }

  public boolean isLoaded() {
    return loaded != null;
  }

  public void load(RenderContext context) throws SqlException {
    loaded = find(RsbUtils.isEmpty(extension) || name.endsWith(extension) ? name : name + extension);
  }

  @Override
  public ScriptElement getScriptRoot() {
    return loaded == null ? null : loaded.getScriptRoot();
  }

  @Override
  public void execute(RenderContext context) throws SqlException {
    if (loaded == null)
      load(context);
    loaded.execute(context);
  }

  public static void add(String name, RichTemplate template) {
    templates.put(name, template);
  }

  public static Object lookup(String name) {
    return templates.get(name);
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
