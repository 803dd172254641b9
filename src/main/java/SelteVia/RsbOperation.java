package SelteVia;

import java.util.Vector;

public class RsbOperation implements OutputHandler
{
  private String operationName, operationId;
  private String queryText = "";
  private String suffix = "";
  private ItemSlot options = new ItemSlot();
  private ActionInterface source;
  private EntityType operation = null;
  private boolean fromText = false;

  /**
   * The operation name and id both come from the query text.
   */
  public RsbOperation(String text) throws SqlException
  {
    queryText = text;
    fromText = true;
    String[] opName = new String[1];
    RsbUtils.parseQueryString(queryText, options, opName);
    operationId = opName[0];
    operationName = operationId;
  }

  /**
   * Source-backed operations always use the name RSBOperation, and the id is the source's class
   * name.
   */
  public RsbOperation(ActionInterface inputSource) throws SqlException {
    source = inputSource;
    operationId = RsbUtils.getClassName(source);
    operationName = "RSBOperation";
  }

  @Override
  public EntityType createResult(RenderContext context) throws SqlException
  {
    if (source == null)
      source = context.findAction(operationId);

    // The result type is built once here or in runOperation, and whichever runs later reuses it.
    if (operation == null) {
      operation = new EntityType(operationName);
      operation.parseInfo(source.getInfo());
      String ns = source.getNamespace();
      if (ns != null) operation.setNamespace(ns);
    }

    return operation;
  }

  @Override
  public void handleText(String text) {
    suffix = text;
  }

  @Override
  public void handleFlag(RenderContext context, boolean content) throws SqlException
  {
    // Options are rebuilt here and, for text-constructed operations, reparsed from the query text
    // plus suffix whether or not source was already resolved by createResult.
    options = new ItemSlot();

    if (source == null)
      source = context.findAction(operationId);
    if (fromText)
      RsbUtils.parseQueryString(queryText + suffix, options, new String[1]);

    runOperation(source, context);
  }

  private void runSource(ActionInterface action, ResponseAdapter ra) throws CacheException
  {
    // RSB connection
    int idx = RsbConnection.indexOfKind(action);
    // -1 means the action is not an RSB connection and runs directly.
    if (idx != -1) {
      // copy only the selected columns, including the implicit ones
      RsbConnection.setResult( new ResultRow(((ResultRow)ra.getInput()).getItems().select("*", true)), idx);
      Column[] clist = RsbConnection.getParams(idx);
      for (int i = 0; i < clist.length; i++) {
        // copy parameters and output values
        ra.getOutput().add(clist[i]);
      }
      // All parameter columns are committed together as one output row.
      ra.commitRow();
    }
    else {
      action.execute(ra);
    }
  }


  public void runOperation(ActionInterface action, RenderContext context) throws SqlException
  {
    
    if (operation == null) {
    	
      operation = new EntityType( operationName);
      operation.parseInfo(action.getInfo());
      
      String ns = action.getNamespace();
      
      if (ns != null) operation.setNamespace(ns);
    }
    

    // if asked for information only
    if (context.request.mode != null && context.request.mode.equals("info")) {
      // Info mode only describes the operation: options are not merged and nothing runs.
      operation.describe( context);
      return;
    }

    // update settings with query options so operation cannot override them
    options.merge(context.getQueryOptions());

    // get default options for operation and apply own options
    ItemSlot opts = operation.getOptions(options, context);
    // let explicit options override the same default options
    if (operation.keepDefaultOptions == false)
      opts.merge( options);

    // By now query options are merged into the own options, and unless keepDefaultOptions is set,
    // they override the operation's defaults.
    ResultRow params = new ResultRow( opts);
    ResultRow results = new ResultRow( context.getResults());
    ResultRow config = new ResultRow( context.getConfig());
    ItemSlot context_options = context.getConfig();
    // set default data source for operation
    String opDataSource = operation.getDataSource();
    if (!RsbUtils.isNullOrEmpty(opDataSource))
      results.setDataSource(opDataSource);
    try {
      // expose the current path to the operation
      context_options.set("_path", (String)context.pathStack.peek());
      ResponseAdapter proxy = new ResponseAdapter(context, params, results, config, context.getWriter());
      runSource(action, proxy);
    }
    catch (Exception err) {
      // Include and read-only errors pass through as they are. A SqlException without a code gets
      // one derived from operationId, and anything else is wrapped with that code.
      if (err instanceof IncludeException) throw (IncludeException)err;
      else if (err instanceof ItemReadOnlyException) throw (ItemReadOnlyException)err;
      else if (err instanceof SqlException) {
        if ( ((SqlException)err).getCode() == null ||
          ((SqlException)err).getCode().length() == 0) {
          throw new SqlException(RsbUtils.toErrorCode(operationId),
                                 ((SqlException)err).getMessage(),
                                 ((SqlException)err).getDetails());
        }
        else throw (SqlException)err;
      }
      else throw new SqlException(RsbUtils.toErrorCode(operationId),
                                  err.getMessage(),
                                  RsbUtils.getErrorDetails(err));
    }
    finally {
      // Runs on success and failure alike, so _path never outlives the call.
      context_options.setList("_path", (Vector) null);
    }
  }
}
