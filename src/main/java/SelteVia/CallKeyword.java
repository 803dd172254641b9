/*
 * Runs a configured operation for one call element and feeds the items it yields through child
 * elements, catch, first, last, else and finally blocks. The first constructor turns the element's
 * attributes into expressions and checks them; the second builds the same state from plain
 * strings. execute calls run, which calls initialize to load the operation and push the call,
 * input, output and meta scopes. run then starts the operation, or a diff generator, and each item
 * reaching processItem is page-filtered and handed to writeItem. Afterwards run picks the last or
 * else block, stores any saved feed, pops exactly the scopes whose flags were set, and rethrows a
 * pending exception. Per-run counters and flags are fields, so initialize must reset them before
 * each run; writeCode emits a source form of the same call.
 */
package SelteVia;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CallKeyword implements Renderable, Executable, TagContainer
{
	/**
	 * Page size used when a page is requested but pagesize is absent or not positive.
	 */
	protected static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Set on operationAttrs before each row's children run: empty on the first row, otherwise ","
	 * or the evaluated separator expression.
	 */
	private static final String SEPARATOR_KEY = "_separator";

	/**
	 * Unique item names created in initialize and removed from the context's items in run's
	 * finally block.
	 */
	protected String metaItemName = null;
	protected String outItemName = null;
	protected Expression authType = null;

	/**
	 * Holds only the catch blocks collected by parseChild, in document order; handleException
	 * tries them in this order.
	 */
	protected Vector children;
	protected RsbFinallyKeyWord finallyBlock = null;
	/**
	 * When true, execChildren caches the current item after all child elements have run for a row.
	 */
	private boolean cacheOutput = false;
	/**
	 * When set, processItem only saves rows until run stores feedUrl under this name, sets
	 * feedWritten and replays outputVars through processItem.
	 */
	public String feedVariable = null;
	protected boolean feedWritten = false;
	protected Expression diffParam;
	protected Executable elseBlock = null;
	protected Expression pageParam;
	protected Expression pageSizeParam;
	/**
	 * Set by processItem for every item it receives, including items later dropped by paging or
	 * null; run uses it to choose the last block over the else block.
	 */
	protected boolean executed;
	/**
	 * Ensures the first block runs only for the first row that reaches writeItem.
	 */
	protected boolean headerWritten = false;
	protected String feedName = null;
	protected FirstBlock firstBlock = null;
	protected ItemSerializer formatter = null;
	protected Expression formatParam = null;
	protected boolean skipDefault = false;
	protected ItemSlot inputReference;
	protected Expression inputParam;
	/**
	 * One-based count of items passed to processItem; the page filter and the _index attribute are
	 * both based on it.
	 */
	protected int rowCount = 0;
	protected LastBlock lastBlock = null;
	protected int version = 1;
	/**
	 * Holds _op, _index, _separator and the feed variable; initialize adds it as a scope of
	 * outputVars, so children can read these values.
	 */
	protected ItemSlot operationAttrs = new ItemSlot(
			"rsb:call magicattrs");
	public String metaKey = "_meta";
	protected ItemSlot metaVars;
	protected Expression metaParam;
	protected Expression httpMethodParam;
	protected RsbElement element;
	protected ItemSlot metaSaved;
	protected ItemSlot itemVars;
	protected ItemSlot outputVars;
	protected Expression outputParam;
	public OutputHandler operation = null;
	protected String operationName = null;
	public Expression opParam;
	protected Expression headersParam;
	public String outKey = "_out";
	/**
	 * Paging state; pageSize stays -1 unless initialize finds a usable page or pagesize value.
	 */
	protected int pageNumber = 1;
	protected int pageSize = -1;
	protected boolean paged = false;
	protected Expression passwordParam;
	/**
	 * Exception that no catch block handled or that a catch block raised; writeItem rethrows it
	 * after each row and run rethrows it after cleanup.
	 */
	protected SqlException pendingException = null;
	/**
	 * Set by initialize immediately after each push, so run's finally block pops only the scopes
	 * that were actually pushed, even when initialize fails midway.
	 */
	protected boolean dataScopePushed;
	protected boolean itemScopePushed;
	protected boolean metaScopePushed;
	protected boolean cacheScopePushed;
	protected OutputStream outputStream = null;
	protected Vector feedItems = null;
	protected String feedUrl = null;
	protected Expression userParam;
	protected Expression authTokenParam;
	/**
	 * Auth token the context had before this call; initialize may replace it, and run's finally
	 * block restores it.
	 */
	private String savedContext = null;
	/**
	 * Call settings filled in by initialize and registered with the context; run clears it when an
	 * operation name was set.
	 */
	private CallConfig callConfig = new CallConfig();
	private String ignorePrefix;
	private Expression separatorParam = null;
	private String operationLibrary = null;
	private String operationPath = null;
	private Expression proxyHostParam = null;
	private Expression proxyPortParam = null;
	private Expression proxyUserParam = null;
	private Expression proxyPasswordParam = null;
	private Expression proxyAuthTypeParam = null;
	private Expression proxySslTypeParam = null;

	public CallKeyword(RsbElement e) throws IncludeException
	{
		executed = false;
		element = e;
		version = element.version;
		operationLibrary = element.document.getWorkingDirectory();
		operationPath = element.document.dirName;
		String param;
		RsbAttribute pa;
		int i = 0;
		children = new Vector();
		metaParam = new Expression("_meta", element);
		Enumeration attList = e.attributes.elements();
		while (attList.hasMoreElements())
		{
			pa = (RsbAttribute) attList.nextElement();
			param = pa.getName();
			String paval = pa.getValue();
			// Attributes with empty values are skipped entirely, so an unknown name with an empty
			// value raises no error.
			if (!RsbUtils.isEmpty(paval))
			{
				// Any name starting with "op" in any case matches, for example "op" or
				// "operation".
				if (param.toLowerCase().startsWith("op"))
					opParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("in")
						|| param.equalsIgnoreCase("input"))
					inputParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("out")
						|| param.equalsIgnoreCase("output"))
					outputParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("meta"))
					metaParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("return")
						|| param.equalsIgnoreCase("diff"))
					diffParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("format"))
					formatParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("cache")
						|| param.equalsIgnoreCase("save"))
				{
					// The cache or save value must parse as a plain attribute name; an indexed or
					// wildcard name, or one that fails to parse, is rejected.
					AttributeDescriptor fnad = RsbUtils.parseAttribute(paval);
					if (fnad == null || fnad.indexed || fnad.wildcard)
					{
						throw new IncludeException("rsb:call",
								"Invalid attribute name in feed "
										+ "parameter of rsb:call. Name used :"
										+ paval, element);
					}
					feedName = fnad.name;
				}
				else if (param.equalsIgnoreCase("page"))
					pageParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("ignoreprefix"))
					ignorePrefix = paval;
				else if (param.equalsIgnoreCase("user"))
					userParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("authtoken"))
					authTokenParam = new Expression(paval, element);
				else if(param.equalsIgnoreCase("httpMethod"))
					httpMethodParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("password"))
					passwordParam = new Expression(paval, element);
				else if (param.startsWith("sep"))
					separatorParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("http_headers"))
					headersParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("authtype"))
				{
					// Only a literal value is checked here; a dynamic expression is checked after
					// evaluation in initialize.
					authType = new Expression(paval, element);
					if(!authType.isDynamic() && !paval.equalsIgnoreCase("basic"))
					{
						if(paval.equalsIgnoreCase("digest")) {
							//supported. Do nothing
						} else {
							throw new IncludeException("http:auth", "Only " +
									"'basic' and 'digest' authentication schemes are supported" +
									" in this version.", element);
						}
					}
				}
				else if (param.equalsIgnoreCase("pagesize"))
					pageSizeParam = new Expression(paval, element);
				else if (param.equalsIgnoreCase("item"))
				{
					// item sets in and out to the same expression; the check only sees in or out
					// attributes that came earlier in the attribute order.
					if (inputParam != null || outputParam != null)
					{
						throw new IncludeException(
								"rsb:call",
								"Either parameters in & out or parameter item can be specified, not both.",
								element);
					}
					inputParam = new Expression(paval, element);
					outputParam = new Expression(paval, element);
				}
				//Proxy details
				else if(param.equalsIgnoreCase("proxyHost")){
					proxyHostParam = new Expression(paval, element);
				}
				else if(param.equalsIgnoreCase("proxyPort")){
					proxyPortParam = new Expression(paval, element);
				}
				else if(param.equalsIgnoreCase("proxyuser")){
					proxyUserParam = new Expression(paval, element);
				}
				else if(param.equalsIgnoreCase("proxyPassword")){
					proxyPasswordParam = new Expression(paval, element);
				}
				else if(param.equalsIgnoreCase("proxyAuthType")){
					proxyAuthTypeParam = new Expression(paval, element);
					if(!proxyAuthTypeParam.isDynamic() && !paval.equalsIgnoreCase("basic"))
					{
						if(paval.equalsIgnoreCase("digest")) {
							//supported. Do nothing
						} else {
							throw new IncludeException("proxy:auth", "Only " +
									"'basic' and 'digest' authentication schemes are supported" +
									" in this version.", element);
						}
					}
				}
				else if(param.equalsIgnoreCase("proxySSLType")){
					proxySslTypeParam = new Expression(paval, element);
					paval = paval.toLowerCase();
					// Matches on lower-cased prefixes, so both "auto" and "automatic" are
					// accepted.
					if(!proxySslTypeParam.isDynamic() && !paval.startsWith("auto") && !paval.startsWith("always")
						&& !paval.startsWith("never") && !paval.startsWith("tunnel"))
					{
						throw new IncludeException("proxy:ssl", "Only " +
									"'automatic', 'always', 'never' and " +
									"'tunnel' proxy types are supported" +
									" in this version.", element);
					}
				}
				else
				{
					throw new IncludeException("rsb:call", "Unknown keyword "
							+ "parameter " + param + ".", element);
				}
			}
			i++;
		}
		// operation is still null during construction, so in practice the op attribute is
		// required.
		if (opParam == null && operation == null)
		{
			throw new IncludeException("rsb:call",
					"The parameter op must be specified.", element);
		}
		// An HTTP method needs an input item.
		if(httpMethodParam !=null && inputParam ==null){
			throw new IncludeException("http:method", "Input item (parameter in)" +
					" must be specified when HttpMethod parameter is used. ", element);
		}
		//Either all or none parameters for authentication should be specified
		if((userParam==null && passwordParam ==null && authType ==null) ||
			(userParam!=null && passwordParam !=null && authType !=null)){
			//Do nothing, correct
		}else{
			throw new IncludeException("http:auth", "All the " +
				"parameters 'user', 'password' and 'auth' are required for http " +
				"authentication.", element);
		}
		// The proxy credentials follow the same all-or-none rule as the HTTP credentials.
		if((proxyUserParam ==null && proxyPasswordParam ==null && proxyAuthTypeParam ==null) ||
			(proxyUserParam !=null && proxyPasswordParam !=null && proxyAuthTypeParam !=null)){
			//Do nothing, correct
		}else{
			throw new IncludeException("proxy:auth", "All the " +
				"parameters 'proxyuser', 'password' and 'proxyauth' are required for proxy " +
				"authentication.", element);
		}
	}

	/**
	 * Appends a copy of the current item to feedItems while a feed is active and not yet written.
	 * The first call on an empty list first inserts a copy of the meta item at index 0, so the
	 * list is meta first, then rows. feedItems is non-null here because initialize allocates it
	 * whenever feedName is set or paging is on.
	 */
	protected void writeSavedFeed(RenderContext c) throws SqlException
	{
		if ((feedName != null
				|| paged && !skipDefault)
				&& !feedWritten)
		{
			if (feedItems.size() == 0)
			{
				ItemSlot cxfHeader = new ItemSlot(
						"rsb:call saved feed - meta");
				cxfHeader.copyAttributes(c.metaItem(), false);
				feedItems.add(0, cxfHeader);
			}
			// A failure while copying the current item is swallowed and that row is left out of
			// the feed.
			try
			{
				ItemSlot ms = new ItemSlot("rsb:call saved_feed");
				ItemSlot ti = c.currentItem();
				ms.copyAttributes(ti, false);
				feedItems.add(ms);
			}
			catch (Exception ex)
			{
				;
			}
		}
	}

	public void setCacheOutput(boolean b)
	{
		cacheOutput = b;
	}

	public boolean getCacheOutput()
	{
		return cacheOutput;
	}

	/**
	 * Adds el as a child of this element; it does not replace the element.
	 */
	public void setElement(RsbElement el)
	{
		element.addChild(el);
	}

	/**
	 * Writes the formatter's header through the output stream, with the operation name exposed as
	 * "operation" on the meta item during the call. The finally block clears that value again.
	 * Without both a formatter and a stream this does nothing.
	 */
	protected void writeFormattedOperation(RenderContext c)
			throws SqlException
	{
		if (formatter != null && outputStream != null)
		{ // Running with formatter
			ItemSlot s = c.metaItem();
			s.setValue("operation", operationAttrs.getValue("_op", true));
			try
			{
				String str = formatter.header(new ResultRow(c
						.metaItem()), null);
				if (!RsbUtils.isEmpty(str))
				{
					outputStream.write(Base64Encoder.toBytes(str));
				}
				return;
			}
			catch (java.io.IOException iex)
			{
				throw new SqlException(
						"rsb:call",
						"Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. "
								+ ErrorFormatter.format(iex));
			}
			finally
			{
				s.setValues("operation", (Vector) null);
			}
		}
	}

	/**
	 * Writes the formatter's footer, if any, to the output stream; an IOException becomes a
	 * SqlException.
	 */
	protected void writeFeedFooter() throws SqlException
	{
		String f;
		if (formatter != null && outputStream != null)
		{
			try
			{
				f = formatter.footer();
				if (!RsbUtils.isEmpty(f))
				{
					outputStream.write(Base64Encoder.toBytes(f));
				}
			}
			catch (java.io.IOException ioex)
			{
				throw new SqlException("rsb:call",
						"Unable to write feed formatter output to template stream.");
			}
		}
	}

	/**
	 * Prepares the context and sets the version before run so the whole call sees this element's
	 * version.
	 */
	@Override
	public void execute(RenderContext c) throws SqlException
	{
		c.prepare();
		c.setVersion(version);
		run(this, c);
	}

	public static void run(CallKeyword cko, RenderContext c)
			throws SqlException
	{
		try
		{
			// initialize must come first: it loads the operation, sets up paging and feeds, and
			// pushes the scopes that the rest of the sequence and the finally block rely on.
			cko.initialize(c);
			cko.writeFormattedOperation(c);
			try
			{
				// A diff or return attribute replaces the operation with the generator, so paging,
				// beforeLoop and skipDefault are not consulted on that path.
				if (cko.diffParam != null)
				{
					cko.runGenerator(c);
				}
				else
				{
					if (cko.paged)
					{
						cko.beforeLoop(c);
					}
					if (!cko.skipDefault)
					{
						cko.operation.handleFlag(c, false);
					}
				}
			}
			catch (BreakSignal ebs)
			{
			}
			catch (SqlException sqlex)
			{
				if (!(sqlex instanceof BreakSignal))
				{
					cko.handleException(sqlex, c);
				}
			}
			catch (Exception ex)
			{
				// Any other exception is wrapped with the operation name and escapes without
				// passing through the catch blocks; the finally block still pops the scopes.
				String opName = cko.operationAttrs.getValue("_op", true);
				String opInfo;
				if (opName == null)
					opInfo = "";
				else
					opInfo = opName + " ";
				throw new IncludeException("rsb:call",
						"Operation "
								+ opInfo
								+ "failed with the error: "
								+ ErrorFormatter.format(ex), cko.element);
			}
			// The footer is written even when an exception is pending, so formatted output stays
			// closed.
			cko.writeFeedFooter();
			try
			{
				// The last and else blocks run only when no exception is pending; executed does
				// not change in between, so at most one of them runs.
				if (cko.pendingException == null)
				{
					if (cko.executed)
					{
						cko.execLast(c);
					}
					if (!cko.executed)
					{
						cko.execElse(c);
					}
				}
			}
			catch (SqlException sqlex)
			{
				cko.handleException(sqlex, c);
			}

			// The feed is stored only on success; a pending exception leaves feedItems uncached.
			if ((cko.feedName != null
					|| cko.paged && !cko.skipDefault)
					&& cko.pendingException == null)
			{
				cko.finishFeed(c);
			}
			// After the feed URL is stored in operationAttrs and feedWritten is set, outputVars
			// goes through processItem once more. That reaches writeItem, so children see the URL
			// unless the page filter drops that extra row.
			if (cko.feedVariable != null)
			{
				cko.operationAttrs.putValue(cko.feedVariable,
						cko.feedUrl);
				cko.feedWritten = true;
				cko.processItem(c, cko.outputVars);
			}
		}
		finally
		{
			// Every cleanup step is guarded by a flag or null check, so a call that failed inside
			// initialize pops only what it pushed.
			if (cko.dataScopePushed)
			{
				c.popCall();
			}
			if (cko.itemScopePushed)
			{
				c.popInputItem();
			}
			if (cko.cacheScopePushed)
			{
				c.popOutputItem();
			}
			if (cko.outItemName != null)
			{
				c.items().remove(cko.outItemName);
			}
			if (cko.metaItemName != null)
			{
				c.items().remove(cko.metaItemName);
			}
			if (cko.metaScopePushed)
			{
				c.popMetaItem();
			}
			c.settings.authToken = cko.savedContext;
			if (cko.callConfig.operation != null)
			{
				c.clearCallConfig(cko.callConfig);
			}

			// During the call the out and meta names point at the layered items outputVars and
			// metaSaved; afterwards they are rebound to the plain itemVars and metaVars.
			if (cko.outputParam != null && cko.itemVars != null)
			{
				String metaItem = cko.outputParam.evaluate(c);
				metaItem = RsbUtils.toItemName(metaItem);
				c.items().put(metaItem, cko.itemVars);
			}
			if (cko.metaParam != null && cko.metaVars != null)
			{
				String metaItem = cko.metaParam.evaluate(c);
				metaItem = RsbUtils.toItemName(metaItem);
				c.items().put(metaItem, cko.metaVars);
			}
			// The pending exception is thrown only after all scopes are popped and the auth token
			// is restored.
			if (cko.pendingException != null)
			{
				throw cko.pendingException;
			}
		}
	}

	protected void execFirst(RenderContext c) throws SqlException
	{
		if (firstBlock != null)
			firstBlock.execute(c);
	}

	protected void execLast(RenderContext c) throws SqlException
	{
		if (lastBlock != null)
			lastBlock.execute(c);
	}

	protected void execElse(RenderContext c) throws SqlException
	{
		if (elseBlock != null)
			elseBlock.execute(c);
	}

	protected void execChildren(RenderContext c) throws SqlException
	{
		if (element != null)
		{
			Enumeration en = element.getChildren().elements();
			while (en.hasMoreElements())
			{
				Executable e = (Executable) ((RsbElement) en
						.nextElement()).keyword;
				if (e != null)
					e.execute(c);
			}
		}
		if (cacheOutput)
		{
			c.cacheItem(c.currentItem());
		}
	}

	/**
	 * Example of the page filter: with pageNumber 2 and pageSize 10, rows 11 to 20 pass and the
	 * others return early. With a page of 0 and no pagesize, pageSize stays -1, the bounds become
	 * 1 and 0, and every row is skipped.
	 */
	@Override
	public void processItem(RenderContext c, ItemSlot item)
			throws SqlException
	{
		rowCount++;
		executed = true;
		if (paged
				&& (rowCount <= (pageNumber - 1) * pageSize || rowCount > pageNumber
						* pageSize))
			return;
		if (item == null)
			return;
		// While a feed variable is awaiting its URL, rows are only saved to the feed; children run
		// later, once run replays outputVars.
		if (feedVariable != null && !feedWritten)
		{
			writeSavedFeed(c);
			return;
		}

		writeItem(c, item);
	}

	/**
	 * Runs one row: it sets _index, pushes the item as both input and output, sets the separator,
	 * runs the first block once, then the children, the formatted row and the feed save.
	 */
	protected void writeItem(RenderContext c, ItemSlot item)
			throws SqlException
	{
		operationAttrs.putValue("_index", "" + rowCount);
		//Put the input reference in the item scope
		c.pushInputItem(item);
		c.pushOutputItem(item);
		try
		{
			String sep = ",";
			if (separatorParam != null)
				sep = separatorParam.evaluate(c);
			if (!headerWritten)
			{
				execFirst(c);
				sep = "";
			}
			headerWritten = true;
			operationAttrs.setValue(SEPARATOR_KEY, sep);
			execChildren(c);
			if (formatter != null && outputStream != null)
			{
				writeFormatted(item);
			}
			writeSavedFeed(c);
		}
		catch (ContinueSignal ebs)
		{
			;
		}
		catch (SqlException sqlex)
		{
			handleException(sqlex, c);
		}
		finally
		{
			try
			{
				if (finallyBlock != null)
				{
					finallyBlock.execute(c);
				}
			}
			finally
			{
				// The row item is emptied after its children have run, so the caller's item holds
				// no attributes afterwards.
				item.removeAttributes("*");
				c.popInputItem();
				c.popOutputItem();
				// A row whose exception was not caught stops the loop here; pendingException is
				// cleared first so run does not rethrow it a second time.
				if (pendingException != null)
				{
					SqlException ex = pendingException;
					pendingException = null;
					throw ex;
				}
			}
		}
	}

	/**
	 * Passes a ResultRow built from ItemSlot.copyOf of the item to the formatter's table method
	 * and writes any non-empty result; an IOException becomes a SqlException.
	 */
	protected void writeFormatted(ItemSlot item)
			throws SqlException
	{
		if (formatter != null && outputStream != null)
		{ // Running with formatter
			try
			{
				String str = formatter
						.table(new ResultRow(ItemSlot.copyOf(
								item, false)));
				if (!RsbUtils.isEmpty(str))
				{
					outputStream.write(Base64Encoder.toBytes(str));
				}
			}
			catch (java.io.IOException ex)
			{
				throw new SqlException(
						"rsb:call",
						"Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. "
								+ ErrorFormatter.format(ex));
			}
		}
	}

	/**
	 * Calls the catch blocks in order until one of them catches the
	 * exception; otherwise keeps it as the pending exception.
	 * 
	 * @param sqlex
	 * @param c
	 * @throws SqlException
	 */
	protected boolean handleException(SqlException sqlex,
			RenderContext c) throws SqlException
	{
		// Each catch block receives the exception and runs, and the loop stops at the first one
		// that reports it caught. The method returns true in every case.
		boolean processed = false;
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				CatchBlock cb = (CatchBlock) children
						.elementAt(i);
				cb.setException(sqlex);
				cb.execute(c);
				processed = cb.isCaught();
				if (processed)
					break;
			}
		}
		catch (SqlException ex)
		{
			// An exception thrown by a catch block replaces the original one as the pending
			// exception.
			pendingException = ex;
			processed = true;
		}
		if (!processed)
			pendingException = sqlex;
		return true;
	}

	/**
	 * Resets all per-run state, so the same object can be executed again without counts or flags
	 * carrying over.
	 */
	protected void initialize(RenderContext c) throws SqlException
	{
		headerWritten = false;
		executed = false;
		pendingException = null;
		rowCount = 0;
		cacheScopePushed = false;
		itemScopePushed = false;
		metaScopePushed = false;
		dataScopePushed = false;
		feedWritten = false;
		paged = false;
		pageSize = -1;
		pageNumber = 1;
		// Saved before authtoken can overwrite the context's token below.
		savedContext = c.settings.authToken;
		String name = opParam.evaluate(c);
		try
		{
			operationAttrs.setValue("_op", name);
			// A load failure is reported as an IncludeException that carries the operation name
			// and the underlying message.
			operation = RsbUtils.loadOperation(c, operationLibrary, name);
		}
		catch (SqlException ex)
		{
			throw new IncludeException(
					"rsb:call",
					"Unable to load the operation " + name
							+ "." + ex.getMessage(), element);
		}
		// Setting a feed variable without a cache or save name makes the feed name "feed".
		if (feedVariable != null && this.feedName == null)
			feedName = "feed";
		callConfig.operation = opParam.evaluate(c);
		// Configure authentication information if exists
		if (userParam != null)
			callConfig.user = userParam.evaluate(c);
		if (passwordParam != null)
			callConfig.password = passwordParam.evaluate(c);
		if(authTokenParam != null){
			callConfig.authToken = authTokenParam.evaluate(c);
			c.settings.authToken = callConfig.authToken;
		}
		if(httpMethodParam !=null)
			callConfig.httpMethod = httpMethodParam.evaluate(c);
	 
		// Maps the evaluated scheme to 0 for basic and 1 for digest; any other value, including
		// one from a dynamic expression, fails here.
		if (authType != null){
			String authScheme = authType.evaluate(c);
			if (authScheme.equalsIgnoreCase("basic"))
				callConfig.authScheme = 0;
			else if(authScheme.equalsIgnoreCase("digest"))
				callConfig.authScheme = 1;
			else
				throw new IncludeException("http:auth", "Only " +
						"'basic' and 'digest' authentication schemes are supported" +
						" in this version.", element);
		}
		if (headersParam != null)
			callConfig.headers = headersParam.evaluate(c);
		//Parse proxy details if exists
		if(proxyHostParam!=null)
			callConfig.proxyHost = proxyHostParam.evaluate(c);
		if(proxyPortParam !=null)
			callConfig.proxyPort = RsbUtils.toInt(proxyPortParam.evaluate(c));
		if(proxyUserParam !=null)
			callConfig.proxyUser = proxyUserParam.evaluate(c);
		if(proxyPasswordParam !=null)
			callConfig.proxyPassword = proxyPasswordParam.evaluate(c);
		if(proxyAuthTypeParam != null)
		{
			String proxyAuthType = proxyAuthTypeParam.evaluate(c);
			if (proxyAuthType.equalsIgnoreCase("basic"))
				callConfig.proxyAuthScheme = 0;
			else if(proxyAuthType.equalsIgnoreCase("digest"))
				callConfig.proxyAuthScheme = 1;
			else
				throw new IncludeException("proxy:auth", "Only " +
						"'basic' and 'digest' authentication schemes are supported" +
						" in this version.", element);
		}
		if(proxySslTypeParam != null)
		{
			String proxySSLType = proxySslTypeParam.evaluate(c).toLowerCase();
			// Lower-cased prefixes map to 0 for auto, 1 for always, 2 for never and 3 for tunnel.
			if (proxySSLType.startsWith("auto"))
				callConfig.proxySslType = 0;
			else if(proxySSLType.startsWith("always"))
				callConfig.proxySslType = 1;
			else if(proxySSLType.startsWith("never"))
				callConfig.proxySslType = 2;
			else if(proxySSLType.startsWith("tunnel"))
				callConfig.proxySslType = 3;
			else
				throw new IncludeException("proxy:ssl", "Only " +
								"'automatic', 'always', 'never' and " +
								"'tunnel' proxy types are supported" +
								" in this version.", element);
		}
		//Configuration data saved to rsb config context
		c.setCallConfig(callConfig);

		// Example: page "3" without pagesize gives pageNumber 3 and pageSize 10, so rows 21 to 30
		// pass. A numeric page of 0 or less still turns paging on but leaves pageSize at -1. A
		// non-numeric page does nothing here.
		if (pageParam != null)
		{
			final String strv = pageParam.evaluate(c);
			if (RsbUtils.isNumber(strv))
			{
				pageNumber = RsbUtils.toInt(strv);
				if (pageNumber > 0)
				{
					pageSize = DEFAULT_PAGE_SIZE;
					if (pageSizeParam != null)
					{
						final int ps = RsbUtils.toInt(pageSizeParam
								.evaluate(c));
						if (ps > 0)
							pageSize = ps;
					}
				}
				paged = true;
			}
		}
		// pagesize alone also enables paging and overrides the previous branch. Example: pagesize
		// "25" with no page gives pageNumber 1 and pageSize 25, while a value of 0 or less falls
		// back to 10.
		if (pageSizeParam != null)
		{
			final String strv = pageParam != null ? pageParam
					.evaluate(c) : "1";
			if (RsbUtils.isNumber(strv))
				pageNumber = RsbUtils.toInt(strv);
			else
				pageNumber = 1;
			final int ps = RsbUtils.toInt(pageSizeParam.evaluate(c));
			if (ps > 0)
				pageSize = ps;
			else
				pageSize = DEFAULT_PAGE_SIZE;
			paged = true;
		}
		if (formatParam != null)
		{
			formatter = c.getFormatter(formatParam.evaluate(c));
		}
		//Attach associated call keyword object to C stack
		c.pushCall(this);
		dataScopePushed = true;
		outputStream = c.getOutputStream();

		// outputVars layers its own attributes over operationAttrs; the query parameters are added
		// as a further scope at the end of initialize.
		outItemName = c.uniqueName(outKey);
		outputVars = c.createItem(outItemName);
		if (ignorePrefix != null)
		{
			Vector prefixes = RsbUtils.split(ignorePrefix,
					",");
			if (prefixes.size() > 0)
			{
				outputVars.setIgnorePrefixes(prefixes);
			}
		}
		outputVars.initAttributes();
		outputVars.addScope(operationAttrs);

		metaItemName = c.uniqueName(metaKey);
		metaSaved = c.createItem(metaItemName);

		// INPUT PARAMETER
		if (inputParam != null)
		{
			// Every attribute of each listed item, read from the last to the first, is copied into
			// one inputReference; a name that matches no item fails the call.
			String it = inputParam.evaluate(c).toLowerCase();

			// Store the input reference from the input parameter
			Vector items = RsbUtils.split(it, null);
			inputReference = new ItemSlot("rsb:call input_reference");
			// Take the attributes of all the listed items
			for (int i = items.size() - 1; i >= 0; i--)
			{
				String currentItem = (String) items.elementAt(i);
				ItemSlot reference = c
						.findItem(currentItem);
				if (reference == null)
				{
					throw new IncludeException(
							"rsb:call",
							"Item "
									+ inputParam.evaluate(c)
									+ " used as an input item does not exist.",
							element);
				}
				Vector names = reference.getNames("*", true);

				for (int j = 0; j < names.size(); j++)
				{
					String key = (String) names
							.elementAt(j);
					Vector values = reference.getValues(key,
							true);
					inputReference.setValues(key, values);
				}
			}
		}
		// OUTPUT PARAMETER
		if (outputParam != null)
		{
			// itemVars is a scope of outputVars, and during the call the out name is bound to
			// outputVars, so children see the operation attributes as well.
			final String ov = outputParam.evaluate(c);
			String outName = RsbUtils.toItemName(ov);
			itemVars = c.createItem(outName);
			outputVars.addScope(itemVars);
			c.items().put(outName, outputVars);
		}
		// metaParam is set in both constructors, so this branch always runs and metaSaved is
		// always pushed below.
		if (metaParam != null)
		{
			String mv = metaParam.evaluate(c);
			String metaName = RsbUtils.toItemName(mv);
			metaVars = c.createItem(metaName);
			metaSaved.addScope(metaVars);
			c.items().put(metaName, metaSaved);
		}
		if (feedName != null || paged)
		{
			feedItems = new Vector();
			feedUrl = feedName + "/" + opParam.evaluate(c);
			final String query = RsbUtils.toQueryString(c.getQueryParameters());
			if (!query.equals(""))
			{
				int qIndex = feedUrl.indexOf('?');
				feedUrl += (qIndex == -1 ? "?" : "&") + query;
			}
			feedUrl = "rsbcache://local/mem/"
					+ RsbUtils.escape(feedUrl);
		}
		if (inputReference != null)
		{
			c.pushInputItem(inputReference);
			itemScopePushed = true;
		}
		if (outputVars != null)
		{
			c.pushOutputItem(outputVars);
			cacheScopePushed = true;
		}
		if (metaSaved != null)
		{
			c.pushMetaItem(metaSaved);
			metaScopePushed = true;
		}
		outputVars.addScope(c.getQueryParameters());
	}

	/**
	 * Empty hook that run calls before starting a paged operation; subclasses can override it.
	 */
	protected void beforeLoop(RenderContext c)
	{
	}

	/**
	 * Loads the operation through a Loader in memory with the resolved diff reference. Items from
	 * index 1 up to getCount() are copied into outputVars, emitted, and then cleared, so index 0
	 * is never emitted.
	 */
	protected void runGenerator(RenderContext c) throws SqlException
	{
		String opname = opParam.evaluate(c);
		Loader l = new Loader(RsbUtils.resolveFile(operationPath), opname);
		l.mode = Loader.DEFAULT_MODE;
		l.format = Loader.DEFAULT_FORMAT;
		String diff = RsbUtils.resolveReference(c, diffParam.evaluate(c));
		l.diff = diff;
		l.inMemory = true;
		l.load(c);
		for (int i = 1; i < l.getCount(); i++)
		{
			ItemSlot item = l.getItem(i);
			outputVars.copyAttributes(item, false);
			c.emitItem(outputVars);
			outputVars.removeAttributes("*");
		}
	}

	/**
	 * Takes catch, else, first, last and finally children out of the element's child list, so
	 * execChildren runs only the remaining ones. A repeated else, first or last replaces the
	 * earlier one; a repeated finally is an error.
	 */
	@Override
	public void parseChild(RsbElement e) throws IncludeException
	{
		if (e.keyword instanceof CatchBlock)
		{
			element.removeChild(e);
			children.addElement(e.keyword);
		}
		else if (e.keyword instanceof ElseBlock)
		{
			element.removeChild(e);
			elseBlock = (ElseBlock) e.keyword;
		}
		else if (e.keyword instanceof FirstBlock)
		{
			element.removeChild(e);
			firstBlock = (FirstBlock)e.keyword;
		}
		else if (e.keyword instanceof LastBlock)
		{
			element.removeChild(e);
			lastBlock = (LastBlock) e.keyword;
		}
		else if (e.keyword instanceof RsbFinallyKeyWord)
		{
			if (finallyBlock != null)
			{
				throw new IncludeException("rsb:script",
						"rsb:finally can not be repeated within a rsb:script section.", element);
			}
			finallyBlock = (RsbFinallyKeyWord) e.keyword;
			element.removeChild(e);
		}
	}

	/**
	 * Registers feedUrl under the feed's key in the "_feeds" item and stores the collected items
	 * in the context's feed cache under that URL.
	 */
	protected void finishFeed(RenderContext c)
	{
		if (feedName != null)
		{
			AttributeDescriptor ssad = RsbUtils
					.parseAttribute(feedName);
			c.createItem("_feeds").addValue(ssad.key, feedUrl);
			c.feedCache.put(feedUrl, feedItems);
		}
		if (paged && !skipDefault)
		{
		}
	}

	/**
	 * Builds the same state from plain strings without any of the attribute checks the element
	 * constructor makes. element stays null, so every expression here, including the default
	 * "_meta" one, is created with a null element.
	 */
	public CallKeyword(String opName, String inputName,
			String outputName, String metaName, String cond,
			String format, String feedName, String page, String ignoreName,
			String user, String auth, String method, String password,
			String separator, String headers, String authType,
			String pageSize, String operationLibraryName,
			String operationPath, String proxyHost, String proxyPort,
			String proxyUser, String proxyPassword, String proxyAuthType,
			String proxySSLType,
			boolean cacheOut) throws IncludeException
	{
		executed = false;
		children = new Vector();
		metaParam = new Expression("_meta", element);
		this.operationLibrary = operationLibraryName;
		this.operationPath = operationPath;
		this.feedName = feedName;
		cacheOutput = cacheOut;
		if (opName != null)
			opParam = new Expression(opName, null);
		if (inputName != null)
			inputParam = new Expression(inputName, null);
		if (outputName != null)
			outputParam = new Expression(outputName, null);
		if (metaName != null)
			metaParam = new Expression(metaName, null);
		if (cond != null)
			diffParam = new Expression(cond, null);
		if (format != null)
			formatParam = new Expression(format, null);
		if (page != null)
			pageParam = new Expression(page, null);
		if (ignoreName != null)
			ignorePrefix = ignoreName;
		if (user != null)
			userParam = new Expression(user, null);
		if (auth != null)
			authTokenParam = new Expression(auth, null);
		if(method != null)
			httpMethodParam = new Expression(method, null);
		if (password != null)
			passwordParam = new Expression(password, null);
		if (separator != null)
			separatorParam = new Expression(separator, null);
		if (headers != null)
			headersParam = new Expression(headers, null);
		if (pageSize != null)
			pageSizeParam = new Expression(pageSize, null);
		if (authType != null)
			this.authType = new Expression(authType, null);
		//Set proxy details if it is specified
		if(proxyHost != null)
			proxyHostParam = new Expression(proxyHost, null);
		if(proxyPort!=null)
			proxyPortParam = new Expression(proxyPort, null);
		if(proxyUser!=null)
			proxyUserParam = new Expression(proxyUser, null);
		if(proxyPassword!=null)
			proxyPasswordParam = new Expression(proxyPassword, null);
		if(proxyAuthType!=null)
			proxyAuthTypeParam = new Expression(proxyAuthType, null);
		if(proxySSLType!=null)
			proxySslTypeParam = new Expression(proxySSLType, null);
	}

	@Override
	public void writeCode(CodeWriter writer) throws SqlException
	{
		if (element != null)
			writer.writeSource(element).newLine();
		writer
				.write("RSBCallKeyWord.Exec(")
				.writeArguments("RSBCallKeyWord", opParam, inputParam, outputParam,
						metaParam, diffParam, formatParam, feedName,
						pageParam, ignorePrefix, userParam, authTokenParam, httpMethodParam,
						passwordParam, separatorParam, headersParam,
						authType, pageSizeParam, "getWorkingDirectory()",
						"getFileBeingParsed()", proxyHostParam, proxyPortParam,                     //Proxy parameters
						proxyUserParam,proxyPasswordParam,proxyAuthTypeParam,proxySslTypeParam,Boolean.valueOf(cacheOutput))
				;

		Vector tempElements = element.getChildren();
		if (firstBlock == null && tempElements.size() <= 0 && lastBlock == null && elseBlock == null
				&& children.size() <= 0)
		{
			writer.writeIndent(1).write("/*#, null, null, null, null, null#*/)");
		}
		else
		{
			writer.writeIndent(1).write("/*@*/) {/*@*/").newLine().increaseIndent();
			if (firstBlock != null)
			{
				writer
						.write(
								"/*@*/protected void execFirst/*@*//*#, delegate#*/(RSBIntContext ")
						.write(writer.newContextName())
						.write(") throws RSBException {").newLine().increaseIndent();
				firstBlock.writeCode(writer);
				writer.decreaseIndent().write("}").newLine();
				writer.endScope();
			}
			else
				writer.write("/*#, null#*/");
			if (tempElements.size() > 0)
			{
				writer
						.write(
								"/*@*/protected void execChildren/*@*//*#, delegate#*/(RSBIntContext ")
						.write(writer.newContextName())
						.write(") throws RSBException {").newLine().increaseIndent();
				Enumeration en = tempElements.elements();
				while (en.hasMoreElements())
				{
					Executable e = (Executable) ((RsbElement) en
							.nextElement()).keyword;
					if (e != null)
						e.writeCode(writer);

				}
				writer.decreaseIndent().write("}").newLine();
				writer.endScope();
			}
			else
				writer.write("/*#, null#*/");
			if (lastBlock != null)
			{
				writer
						.write(
								"/*@*/protected void execLast/*@*//*#, delegate#*/(RSBIntContext ")
						.write(writer.newContextName())
						.write(") throws RSBException {").newLine().increaseIndent();
				lastBlock.writeCode(writer);
				writer.decreaseIndent().write("}").newLine();
				writer.endScope();
			}
			else
				writer.write("/*#, null#*/");
			if (elseBlock != null)
			{
				writer
						.write(
								"/*@*/protected void execElse/*@*//*#, delegate#*/(RSBIntContext ")
						.write(writer.newContextName())
						.write(") throws RSBException {").newLine().increaseIndent();
				elseBlock.writeCode(writer);
				writer.decreaseIndent().write("}").newLine();
				writer.endScope();
			}
			else
				writer.write("/*#, null#*/");
			// The generated processException lets each catch block's code set caughtEx and
			// rethrows exr when none caught it.
			if (children.size() > 0)
			{
				writer
						.write(
								"/*@*/protected boolean processException/*@*//*#, delegate#*/(RSBException exr, RSBIntContext ")
						.write(writer.newContextName())
						.write(") throws RSBException {").newLine().increaseIndent();
				writer.write("boolean caughtEx = false").endStatement();
				writer.write("/*##if !OFFICE365#*/").newLine();
				for (int i = 0; i < children.size(); i++)
				{
					CatchBlock cb = (CatchBlock) children
							.elementAt(i);
					cb.writeCode(writer);
				}
				writer.write("/*##endif#*/").newLine();
				writer.write("if(!caughtEx) throw exr").endStatement();
				writer.write("return true").endStatement();
				writer.decreaseIndent().write("}").newLine().newLine();
				writer.endScope();
			}
			else
				writer.write("/*#, null#*/");
			writer.decreaseIndent().write("/*@*/}/*@*//*#)#*/");
		}
		// The current context name is always the final argument of the generated call.
		writer.write(", ").write(writer.currentContext()).write(")").endStatement();
	}
}
