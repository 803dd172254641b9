/*
 * Prepares and runs one query as a CachedQuery subclass. initialize first builds a query handle.
 * It then lets canUseCache normalize the select, drop an always-true WHERE, apply any transform
 * and expand asterisk columns, and rebuilds the handle when any of these changed the SQL. After
 * that it expands and names the columns. executeQuery hands the query to the session's SQL engine,
 * and wrapResult layers optional caching on the cursor and records the cursor in the session's
 * QueryResults callback.
 */
package SelteVia;

class DataServiceTask
	extends CachedQuery
{
  @Override
  protected void initialize()
    throws Exception
  {
    super.initialize();
    
    this.queryHandle = createQueryHandle();
    if (canUseCache()) {
      // canUseCache returns true when it replaced the query, so the handle is built again to carry
      // the changed SQL.
      this.queryHandle = createQueryHandle();
    }
    // Column expansion and naming run only when the query holds one of these five statement kinds;
    // a query with none of them is left as it is.
    if ((this.query.getSelect() != null) || (this.query.getInsert() != null) || (this.query.getUpdate() != null) || (this.query.getDelete() != null) || (this.query.getUpsert() != null))
    {
      new ColumnExpander(this.session).expand(this.query);
      new ColumnNamer().assignNames(this.query);
    }
  }
  
  @Override
  protected void checkJoinSupport()
    throws Exception
  {
    super.checkJoinSupport();
    // A select with joins fails with code 402 only when the driver setting IsJoinSupport is off; a
    // select without joins passes here.
    if ((this.query.getSelect() != null) && (this.query.getSelect().hasJoins()) && (!DriverRegistry.settings.getBoolean(ConfigKey.IsJoinSupport))) {
      ErrorFactory3.fail(402);
    }
  }
  
  @Override
  protected void onComplete()
    throws Exception
  {
    super.onComplete();
  }
  
  @Override
  protected RowCursor wrapResult(RowCursor t)
    throws Exception
  {
    t = super.wrapResult(t);
    

    MetadataCache cache = this.session.getMetadataCache();
    // Caching is opt-in because the autocache session property defaults to false.
    if (this.session.getBooleanProperty("autocache", false)) {
      t = wrapWithCache(cache.store, t);
    }
    QueryResults results = this.session.getConnectionCallback();
    // The session keeps one QueryResults. It is created on the first result with the handle's SQL
    // text, or null when there is no handle, and later results only replace its statement.
    if (results == null)
    {
      String queryText = this.queryHandle == null ? null : this.queryHandle.getSqlText();
      
      results = new QueryResults(this.session, queryText, this.query);
      
      this.session.setConnectionCallback(results);
    }
    results.setStatement(t);
    return t;
  }
  
  @Override
  protected RowCursor executeQuery()
    throws Exception
  {
    SqlEngine engine = this.session.getSqlEngine();
    TableDescriptor descriptor = new TableDescriptor(this.query, 1);
    
    return engine.executeStatement(descriptor, getParameters(), this.maxRows);
  }
  
  private boolean canUseCache()
    throws Exception
  {
    // The result reports whether the SQL changed, not whether a cache can be used; initialize uses
    // it to decide whether to rebuild the handle.
    boolean changedSql = false;
    if (this.query.getSelect() != null) {
      SqlQueryNormalizer.applyNormalizations(new NormalizationOptions(), this.query.getSelect());
    }
    if ((this.query.getSelect() != null) && (this.query.getSelect().getWhere() != null))
    {
      ConfigValue prop = this.query.getSelect().getWhere().evaluate();
      // A WHERE that evaluates to boolean false only sets mode 2. A WHERE equal to true is removed
      // by rebuilding the select without one.
      if ((prop.getType() == DataType.BOOLEAN) && (!prop.getBoolean(true))) {
        this.mode = 2;
      } else if (prop.equals(true))
      {
        // A condition that is always true is dropped from the query
        DialectFactory factory = DialectFactory.newInstance();
        
        factory.setStatement((AbstractResource)this.query.getSelect());
        factory.setWhere((AbstractHandler)null);
        
        replaceQuery(QueryHandle.from(factory.build()));
        changedSql = true;
      }
    }
    Transform transform = createTransform();
    if (transform != null)
    {
      AbstractResource rs = this.query.getResource();
      try
      {
        // A failing transform is only logged as a warning. The query counts as changed when its
        // resource object is a different instance afterwards.
        this.query.applyTransform(transform);
      }
      catch (Exception e)
      {
        this.session.log("Warning: " + StringUtil2.describe(e), 2);
      }
      if (rs != this.query.getResource()) {
        changedSql = true;
      }
    }
    // Asterisk expansion needs the ExpandAsteriskColumn setting and a handle with SQL text, and it
    // replaces the query only when the expanded one is not equal to it.
    if ((DriverRegistry.settings.getBoolean(ConfigKey.ExpandAsteriskColumn, false)) && (this.queryHandle != null) && (!StringUtil2.isEmpty(this.queryHandle.getSqlText())))
    {
      QueryHandle query = new ColumnExpander(this.session).expandAsterisk(this.query, this);
      if (!query.equals(this.query))
      {
        changedSql = true;
        replaceQuery(query);
      }
    }
    return changedSql;
  }
}
