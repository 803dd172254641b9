package SelteVia;

import java.util.ArrayList;
import java.util.List;

abstract class CachedQuery extends PreparedQuery
{
  /**
   * Called before use; a missing connection and a closed one fail with different error codes.
   */
  @Override
  protected void validateConnection() throws Exception
  {

    if (connection == null)
      throw ErrorFactory3.fromCode(240);

    if (!connection.isConnected())
      throw ErrorFactory3.fromCode(201);
  }

  private boolean cacheEnabled = true;

  public void setCacheEnabled(boolean enabled) {
    cacheEnabled = enabled;
  }

  /**
   * The checks run in a fixed order. Schema-only and FROM_DATA cursors are handled first, so they
   * never reach the cache. A cache failure falls through to the no-table check and then to real
   * execution.
   */
  @Override
  protected RowCursor getCursor() throws Exception
  {
    // schema-only queries get an empty cursor unless the driver supports them
    if (expectedResult == 2 &&
        DriverRegistry.settings.isEnabled(ConfigKey.SupportSchemaOnlyQuery, false) == false)
    {
      // substitute with empty cursor!
      QueryHandle qr = prepareQuery();
      return new ListCursor( new ArrayList(), qr.getStatement(), connection, this);
    }

    // FROM_DATA queries also get an empty cursor
    if (fromData) {
      QueryHandle qr = prepareQuery();
      return new ListCursor( new ArrayList(), qr.getStatement(), connection, this);
    }

    // first let's see if we can use the cache
    if (cacheEnabled && canUseCache()) {
      // Any exception from the cache is only logged, and the query then runs normally, so a
      // failing cache never fails this call.
      try {
        return getCachedResult();
      }
      catch (Exception exc)
      {
        // cache failed, we execute
        connection.log("Cache failed: " + StringUtil2.getMessage(exc), 1);
      }
    }

    // without support for queries with no table, return a single fake column
    if (!DriverRegistry.settings.isEnabled(ConfigKey.SupportNoTableQuery, false) &&
      queryHandle.getSelect() != null && queryHandle.getSelect().getTableName().equals("")) {
      // This stands in for a SELECT without a table: one column named X, built on the prepared
      // statement.
      List<Column> fakeCols = new ArrayList<Column>();
      Column col = NodeFactory.createEmptyNode();
      col.setAttribute("X", "X");
      fakeCols.add(col);

      QueryHandle qr = prepareQuery();
      return new ListCursor( fakeCols, qr.getStatement(), connection, this);
    }

    return executeQuery();
  }

  /* Caches the cursor under the query's table name:
       0. check if we should use the cache
       1. drop the existing cache if requested
       2. turn the cache on
       3. if caching cannot be set up, return just the cursor without caching
  */
  protected RowCursor cacheQuery(final QueryCache cache, RowCursor cursor) throws Exception {
    // Without a cache, a SELECT or a table name there is nothing to cache, and the cursor comes
    // back unchanged.
    if (cache == null || queryHandle.getSelect() == null || StringUtil2.isNullOrEmpty(queryHandle.getSelect().getTableName()))
      return cursor;

    final String tableName = StringNormalizer.normalize(queryHandle.getSelect().getTableName());

    // parse a query over the table - just to get the fully qualified
    // names
    QueryHandle qq = QueryHandle.parse("SELECT * FROM [" + tableName + "]");
    // Binding fills in the table's column list. The loop below assumes it holds at least as many
    // columns as the cursor reports types.
    QueryHandle q = QueryRewriter.bind(qq, cursor);

    // make sure q is aware of the column types
    Expression2 col;
    AttributeType[] atypes = cursor.getColumns();
    for (int i = 0; i < atypes.length; i++)
    {
      col = (Expression2)q.getSelect().getColumns().get(i);
      col.setMetadata( new ColumnMetadata2( atypes[i]));
    }

    boolean cachePartial = false;

    // see if this query can be used for auto caching
    boolean all = StringNormalizer.coversAllColumns(cursor.getColumns(), connection, q.getSelect());
    cachePartial = connection.getBooleanProperty("cachepartial", false);

    cache.getOptions().getLocator();
    boolean dropCache = cache.getOptions().isDropCache();
    boolean flushCache = cache.getOptions().isFlushCache();
    boolean keepOpen = cache.getOptions().isKeepOpen();

    // This check runs before drop and start, so a rejected projection leaves any existing cache
    // untouched.
    if (!all && !cachePartial)
      throw ErrorFactory3.withMessage(500, ErrorFactory2.localize("The AutoCache property can only be used for queries that cache all " +
                                                                   "columns (not a projection). To cache partially, set CachePartial=True in addition to AutoCache."));

    // drop the cache if it exists
    if (dropCache)
      cache.dropTable(tableName);

    // turn the cache on
    cache.cache(tableName, q.getStatement(), cursor.getColumns(), keepOpen, flushCache,
            null);

    // activate the cache
    try
    {
      // we start caching the cursor - but if it fails, we continue without it
      cursor = new CachingCursor( cursor,
          new Callback() {
        @Override
        public void call(Object localCursor) throws Exception {
          cache.save( (RowCursor)localCursor );
        }
      },
      new Callback() {
        @Override
        public void call(Object result) throws Exception {
          // The same Boolean outcome goes to the listener first and then to cache.close.
          ConnectionListener listener = connection.getListener();
          if (listener != null)
            listener.cacheFinished(tableName, ((Boolean)result).booleanValue());
          cache.close( ((Boolean)result).booleanValue());
        }
      });
    }
    catch (Exception exc)
    {
      // start() has already run, so the cache is finished as failed, and the original unwrapped
      // cursor is returned.
      cache.close(false);
    }

    return cursor;
  }

  /**
   * Requires a session cache, no offline flag, bit 2 of expectedResult clear and no joins.
   * getCursor's first check tests expectedResult == 2 exactly, while here any value with that bit
   * set is excluded.
   */
  private boolean canUseCache()
  {
    boolean offline = connection.getBooleanProperty("offline", false);

    return (connection.getSession().cache != null && !offline && (expectedResult & 2) == 0 && queryHandle.getSelect() != null && !queryHandle.getSelect().hasJoins());
  }

  protected RowCursor getCachedResult() throws Exception
  {
    return connection.getSession().cache.fetch( this);
  }

  /**
   * parse() must run first. Filters are read from the parsed query before any rewrite, but the ON
   * condition is added to the possibly rewritten query.
   */
  protected QueryHandle prepareQuery() throws Exception
  {
    // parse and adjust the next query in the pipeline
    parse();

    QueryHandle query = queryHandle;
    ColumnFilterList filters = queryHandle.getStatement().getFilters();
    // rewrite the query if its select allows it
    if (queryHandle.getSelect() != null && queryHandle.getSelect().canSkip()){
      query = QueryRewriter.rewrite( queryHandle, this);
    }

    // add an ON condition if the first filter has no ON expression
    if (filters.size() > 0 && ((Expression2)filters.get(0)).getJoinCondition() == null)
    {
      TableRef ftr = tableRef;
      if (ftr == null)
        ftr = new TableRef("");

      if (ftr != null && ftr.getOn() != null) {
        ColumnResolver resolver = new ColumnResolver( connection);
        resolver.init( queryHandle, parameters);

        OnCondition cond = new OnCondition( connection, resolver,
          ftr.getSource(), ftr.getAlias(), ftr.getOn(), parameters);

        query.getStatement().addCondition( cond);
      }
    }
    return query;
  }

  protected abstract RowCursor executeQuery() throws Exception;
}
