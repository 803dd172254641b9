package SelteVia;

/**
 * The operation rsbGetInfo: describes the script named by its input "name" from the script's
 * rsb:info, one row each: the table (rsb:kind "table": title, type, methods, connection,
 * description), then each column (rsb:kind "attr"), input and output with its declared attributes.
 */
public class RsbGetInfo implements ActionInterface {
  public String getInfo() {
    return "<rsb:info title='rsbGetInfo' desc='Describes a script: its table, columns, inputs and outputs.'><input name='name' required='true'/></rsb:info>";
  }

  public void execute(OperationContext context) throws CacheException {
    RenderContext rc = context.getRenderContext();
    EntityType info = new ResourceSource(rc, RsbUtils.resolveUrlPath(rc, context.getInput("name"))).createResult(rc);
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
