package SelteVia;

/**
 * The OperationContext a RsbOperation builds for its operation: input parameters, result and
 * configuration rows of the context, and the output writer.
 */
public class ResponseAdapter extends OperationContext {
  private ResultRow params;
  private ResultRow results;
  private ResultRow config;

  public ResponseAdapter(RenderContext context) {
    super(context, context.getCurrentItem());
  }

  public ResponseAdapter(RenderContext context, ResultRow params, ResultRow results, ResultRow config, Object writer) {
    super(context, params.getItems());
    this.params = params;
    this.results = results;
    this.config = config;
  }

  public ResultRow getInput() {
    return params;
  }

  /** Runs an operation with this context's input; its rows go to the script's rows. */
  public void runAction(ActionInterface action) throws SqlException {
    new RsbOperation(action).runOperation(action, context);
  }

  public ResultRow getResults() {
    return results;
  }

  public ResultRow getConfig() {
    return config;
  }

  public ItemSlot createItem() {
    return new ItemSlot();
  }

  /** Runs an operation by name with an input item and returns its rows; null when no such operation is registered. */
  public ItemSlot[] invoke(String operation, ItemSlot input) throws SqlException {
    final java.util.Vector rows = new java.util.Vector();
    if (context.findAction(operation) == null)
      return null;
    final ItemSlot row = new ItemSlot("row");
    context.pushCall(new TagContainer() {
      public void processItem(RenderContext c, ItemSlot item) {
        rows.addElement(ItemSlot.copy(item));
        item.clear();
      }
    });
    context.pushOutputItem(row);
    try {
      context.executeOperation(operation, null, null, null, input);
    } finally {
      context.popOutputItem();
      context.popCall();
    }
    ItemSlot[] result = new ItemSlot[rows.size()];
    rows.copyInto(result);
    return result;
  }
}
