package SelteVia;

/**
 * What an operation sees of a script run: its input values (getInput), and the output row it
 * fills with setOutput and hands back with pushRecord (or commitRow). A pushed row goes to the
 * rsb:call that runs the operation, or to the script's output rows when none does.
 */
public class OperationContext {
  protected RenderContext context;
  protected ItemSlot input;
  protected ItemSlot output = new ItemSlot("output");

  public OperationContext(RenderContext context, ItemSlot input) {
    this.context = context;
    this.input = input;
  }

  public RenderContext getContext() {
    return context;
  }

  public RenderContext getRenderContext() {
    return context;
  }

  public String getInput(String name) {
    return input.getValue(name);
  }

  public ItemSlot getInputItem() {
    return input;
  }

  /** Adds an output value to the row: the output item of the running rsb:call, or this context's own. */
  public void setOutput(String name, String value) {
    target().addAttribute(name, value);
  }

  private ItemSlot target() {
    ItemSlot callOutput = context.currentCall() == null ? null : context.getOutputItem();
    return callOutput != null ? callOutput : output;
  }

  public ResultRow getOutput() {
    return new ResultRow(output);
  }

  public ItemSlot getOutputItem() {
    return output;
  }

  /** Starts a new output row; the prefix names the namespace of its attributes. */
  public void startRecord(String prefix) {
    target().clear();
  }

  public void pushRecord(String title, String description) throws SqlException {
    commitRow();
  }

  /** Hands the output row to the running rsb:call (or the script's rows) and starts a new one. */
  public void commitRow() throws SqlException {
    TagContainer call = context.currentCall();
    ItemSlot row = target();
    if (row == output)
      output = new ItemSlot("output");
    if (call != null)
      call.processItem(context, row);
    else
      context.emitItem(row);
  }
}
