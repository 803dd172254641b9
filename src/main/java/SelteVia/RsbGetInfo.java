package SelteVia;

/**
 * The operation rsbGetInfo: describes the script named by its input "name" from the script's
 * rsb:info, one row each: the table (rsb:kind "table": title, type, methods, connection,
 * description), then each column (rsb:kind "attr"), input and output with its declared attributes.
 * An embedded script's name (database://name, a pattern such as database://*.rsb too) describes
 * each script of ResourceRegistry it matches in turn.
 */
public class RsbGetInfo implements ActionInterface {
  public String getInfo() {
    return "<rsb:info title='rsbGetInfo' desc='Describes a script: its table, columns, inputs and outputs.'><input name='name' required='true'/></rsb:info>";
  }

  public void execute(OperationContext context) throws CacheException {
    RenderContext rc = context.getRenderContext();
    String name = context.getInput("name");
    if (!name.startsWith("database://"))
      describe(context, new ResourceSource(rc, RsbUtils.resolveUrlPath(rc, name)).createResult(rc));
    else
      for (String script : ResourceRegistry.getDefault().getScriptNames())
        if (RsbUtils.matchesPatternIgnoreCase(script, name.substring("database://".length())))
          describe(context, new ResourceSource(rc, "database://" + script).createResult(rc));
  }

  private void describe(OperationContext context, EntityType info) throws CacheException {
    // A script without rsb:info has nothing to describe.
    if (info == null)
      return;
    context.setOutput("rsb:kind", "table");
    context.setOutput("title", info.getName());
    context.setOutput("type", info.getAttribute("type", ""));
    context.setOutput("methods", info.getMethods());
    context.setOutput("connection", info.getAttribute("connection", ""));
    context.setOutput("description", info.getDescription());
    context.commitRow();
    java.util.Vector[] lists = { info.getColumns(), info.getInputs(), info.getOutputs() };
    String[] kinds = { "attr", "input", "output" };
    for (int l = 0; l < lists.length; l++) {
      for (int i = 0; i < lists[l].size(); i++) {
        ItemSlot declaration = (ItemSlot)lists[l].elementAt(i);
        java.util.Vector names = declaration.getAttributeNames();
        for (int n = 0; n < names.size(); n++)
          context.setOutput((String)names.elementAt(n), declaration.getValue((String)names.elementAt(n)));
        context.setOutput("rsb:kind", kinds[l]);
        context.commitRow();
      }
    }
  }
}
