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

  public ResultRow getInput() {
    return new ResultRow(input);
  }

  /** The values of the script run's environment (its "_env" item). */
  public Column getEnvironment() {
    return new DataColumn(context.getSlot("_env"));
  }

  /** The error of the last run ("_error" item: code, message). */
  public Column getErrors() {
    return new DataColumn(context.getSlot("_errors"));
  }

  /** Runs a script (a file, or database://name, jar://, resource://, compiled://) with this context's input. */
  public void run(String url) throws SqlException {
    ResourceSource source = new ResourceSource(context, url.indexOf("://") == -1 ? RsbUtils.resolveUrlPath(context, url) : url);
    source.handleFlag(context, false);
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
    boolean own = row == output;
    if (own)
      output = new ItemSlot("output");
    if (call != null)
      call.processItem(context, row);
    else
      context.emitItem(row);
    // The call's output item is shared by its rows: the next row starts empty.
    if (!own)
      row.removeAttributes(null);
  }

  // The names the BigQuery operations give the members above, and their calls of other operations.

  public String getParameter(String name) {
    return getInput(name);
  }

  public String getValue(String name) {
    return getInput(name);
  }

  public String getParam(String name) {
    return getInput(name);
  }

  public String getAttribute(String name) {
    return getInput(name);
  }

  public int getCount(String name) {
    return input.countValues(name);
  }

  public int getInputCount(String name) {
    return getCount(name);
  }

  /** The index-th value (from 0) of a repeated input such as RowKey#. */
  public String getValueAt(String name, int index) {
    java.util.Vector values = input.getValues(name);
    return values == null || index >= values.size() ? null : (String)values.elementAt(index);
  }

  public String getInputAt(String name, int index) {
    return getValueAt(name, index);
  }

  public void addOutput(String name, String value) {
    setOutput(name, value);
  }

  public void setAttribute(String name, String value) {
    setOutput(name, value);
  }

  public void pushItem() throws SqlException {
    commitRow();
  }

  public void push() throws SqlException {
    commitRow();
  }

  public Column createItem() {
    return new ItemSlot();
  }

  /** An object the run was given under a name ("connection", "query", "parameters"). */
  public Object getObject(String name) {
    return context.getService(name);
  }

  private RowSink rowSink;

  public RowSink getRowSink() {
    if (rowSink == null)
      rowSink = new RowSink(this);
    return rowSink;
  }

  /** The output row being filled: the running rsb:call's output item, or this context's own. */
  public ItemSlot getOutputRow() {
    return target();
  }

  /** Runs an operation with an input row and returns the rows it pushes. */
  public Column[] callForRows(ActionInterface action, Column input) throws CacheException {
    final java.util.Vector rows = new java.util.Vector();
    OperationContext child = new OperationContext(context, input instanceof ResultRow ? ((ResultRow)input).toSlot() : (ItemSlot)input);
    context.pushCall(new TagContainer() {
      public void processItem(RenderContext c, ItemSlot item) {
        rows.addElement(ItemSlot.copy(item));
        item.clear();
      }
    });
    context.pushOutputItem(new ItemSlot("row"));
    try {
      action.execute(child);
    } finally {
      context.popOutputItem();
      context.popCall();
    }
    Column[] result = new Column[rows.size()];
    rows.copyInto(result);
    return result;
  }

  public Column[] execute(ActionInterface action, Column input) throws CacheException {
    return callForRows(action, input);
  }

  /** Runs an operation with an input row; its rows become this context's rows. */
  public void call(ActionInterface action, Column input) throws CacheException {
    Column[] rows = callForRows(action, input);
    for (int i = 0; i < rows.length; i++) {
      getOutputRow().copyFrom((ItemSlot)rows[i], true);
      commitRow();
    }
  }

  /**
   * Runs an operation with an input row; each row it pushes is put in this context's output row
   * and handed to the listener, which reads and changes it there and pushes it.
   */
  public void invoke(ActionInterface action, Column input, RowListener listener) throws CacheException {
    Column[] rows = callForRows(action, input);
    for (int i = 0; i < rows.length; i++) {
      getOutputRow().copyFrom((ItemSlot)rows[i], true);
      listener.processRow(getOutputRow());
    }
  }

  // ---- the names the OData handler uses ----

  public int getAttributeCount(String name) {
    return input.countValues(name);
  }

  /** The value at a 0-based index of a multi-valued input ("ds:name#"). */
  public String getAttributeAt(String name, int index) {
    return input.getAt(name, index);
  }

  /** The output row being filled. */
  public ItemSlot getCurrentItem() {
    return target();
  }

  public Column createInput() {
    return new ResultRow(new ItemSlot("input"));
  }

  /** Runs an operation by name with an input row; each row it returns goes to the listener. */
  public void runOperation(String name, Column input, RowListener listener, Column options) throws SqlException {
    ItemSlot[] rows = new ResponseAdapter(context).invoke(name, ((ResultRow)input).getItems());
    if (rows == null)
      throw new SqlException("rsb:call", "The operation " + name + " was not found.");
    try {
      for (int i = 0; i < rows.length; i++)
        listener.processRow(new ResultRow(rows[i]));
    } catch (SqlException e) {
      throw e;
    } catch (CacheException e) {
      throw new SqlException(e.getCode(), e.getMessage(), e);
    }
  }

  /** Gives the listener the info rows of a script (see RsbGetInfo); the scripts are run so only with "@info". */
  public void runScript(String path, Column input, RowListener listener) throws SqlException {
    Column describe = createInput();
    describe.set("name", path);
    runOperation("rsbGetInfo", describe, listener, input);
  }

  /** Runs an operation with an input row; returns its rows, or null when no such operation is registered. */
  public ItemSlot[] invoke(String operation, ResultRow input) throws SqlException {
    return new ResponseAdapter(context).invoke(operation, input.getItems());
  }
}
