/*
 * Loads a template script from a location string and runs it inside a child render. The
 * constructor picks a loader from the location's scheme prefix and parses its query string into
 * sourceData. handleFlag resolves the script, saves the caller's context and runs the script in a
 * child RenderContext that shares the caller's state. processItem forwards items to the container
 * saved by handleFlag, so handleFlag must run first; it also collects the items for the script's
 * output cache.
 */
package SelteVia;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

public class ResourceSource implements OutputHandler, TagContainer {
	/**
	 * Only TemplateLoader sources load lazily, through ensureResolved. The other kinds are parsed
	 * in the constructor.
	 */
	protected RichTemplate source;
	/**
	 * Items recorded by processItem for the script cache. When it is not empty, its first entry is
	 * a copy of the output item.
	 */
	protected Vector results;
	protected ItemSlot sourceData;
	/**
	 * queryParts[0] is used as the script path. queryParts[1], when non-null, becomes the shared
	 * state's section.
	 */
	private String[] queryParts;
	private String location;
	private TagContainer delegate;
	private RenderContext context;
	private ItemSlot inputData;
	private ItemSlot outputData;
	private ItemSlot paramData;
	/**
	 * processItem sets this, so context.cleanup runs only when at least one item was forwarded
	 * during a run.
	 */
	private boolean needsCleanup;
	private void ensureResolved(RenderContext rc)
		throws SqlException
	{
		if (source instanceof TemplateLoader) {
			TemplateLoader loader = (TemplateLoader) source;
			if (!loader.isLoaded()) {
				loader.load(rc);
			}
		}
	}

	@Override
	public EntityType createResult(RenderContext rc)
		throws SqlException
	{
		ensureResolved(rc);
		return source.getScript().getInfo();
	}

	public ResourceSource(RenderContext r, String source)
		throws SqlException
	{
		this(r, source, null);
	}

	public ResourceSource(RenderContext r, String source, String extension)
		throws SqlException
	{
		this.source = null;
		results = new Vector();
		sourceData = new ItemSlot();
		queryParts = new String[2];
		delegate = null;
		context = null;
		inputData = null;
		outputData = null;
		paramData = null;
		needsCleanup = false;
		location = "";
		boolean isCompiled = false;

		boolean isJar = false;
		boolean isResource = false;
		boolean isDB = false;
		boolean isTemplate = false;
		if (source.startsWith("resource://")) {
			isResource = true;
			location = source.substring("resource://".length());
		} else if (source.startsWith("jar://")) {
			isJar = true;
			location = source.substring("jar://".length());
		} else if (source.startsWith("compiled://")) {
			isCompiled = true;
			location = source.substring("compiled://".length());
		} else if (source.startsWith("database://")) {
			isDB = true;
			location = source.substring("database://".length());
		} else if (source.startsWith("template://")) {
			isTemplate = true;
			location = source.substring("template://".length());
		} else {
			location = source;
		}

		RsbUtils.parseQueryString(location, sourceData, queryParts);
		if (isTemplate == false && queryParts[0] != null) {
			if (queryParts[0].endsWith(".xlsx")) {
				isTemplate = true;
			}
		}

		if (isCompiled) {
			this.source = new TemplateLoader(queryParts[0], extension);
		} else if (isDB) {
			ProjectFile pf = new ProjectFile(null);
			// loadScript receives the whole location, query string included, while the script is
			// named by queryParts[0].
			pf.parseWith(null, queryParts[0], RsbUtils.loadScript(location), null, null);
			this.source = pf;
		} else if (isTemplate) {
			UnsupportedRichTemplate tpl = new UnsupportedRichTemplate(queryParts[0], extension);
			tpl.ensureSupported();
			this.source = tpl;
		} else if (isJar) {
			ProjectFile pf = new ProjectFile(null);
			pf.parseWith(null, queryParts[0], RsbUtils.readResourceText(queryParts[0]), null, null);
			this.source = pf;
		} else if (!isResource) {
			// An existing file is parsed at once. Otherwise the relative path is looked up in the
			// render context's resource index and loaded lazily if found. If not, it is parsed as
			// a file with the extension appended when one is given; for example, "reports/sales"
			// and ".rsb" give "reports/sales.rsb".
			File f = new File(queryParts[0]);
			if (f.exists()) {
				this.source = new ProjectFile(queryParts[0]);
				((ProjectFile) this.source).parseScriptFile();
			} else {
				String path = RsbUtils.toRelativePath(queryParts[0]);
				if (r.getResourceIndex().lookup(CodeWriter.baseName(path) + "." + CodeWriter.extension(path), 5) != null) {
					this.source = new TemplateLoader(path, extension);
				} else {
					this.source = RsbUtils.isEmpty(extension) ? new ProjectFile(queryParts[0]) : new ProjectFile(queryParts[0] + extension);
					((ProjectFile) this.source).parseScriptFile();
				}
			}
		} else {
			ProjectFile pf = new ProjectFile(null);
			pf.parseWith(null, queryParts[0], RsbUtils.readResourceText(queryParts[0]), null, null);
			this.source = pf;
		}
	}

	@Override
	public void handleText(String query)
	{
		// sourceData is rebuilt from location plus the extra query. The path and section parsed in
		// the constructor stay unchanged because the parts array here is thrown away.
		sourceData = new ItemSlot();
		RsbUtils.parseQueryString(location + query, sourceData, new String[2]);
	}

	@Override
	public void handleFlag(RenderContext rc, boolean capture)
		throws SqlException
	{
		ensureResolved(rc);
		OutputStream out = null;
		OutputStream err = null;
		// The caller's params, input, container, output item and context are kept for processItem,
		// which forwards to them.
		paramData = rc.getParams();
		inputData = rc.getInput();
		delegate = rc.getContainer();
		outputData = rc.getOutputItem();
		context = rc;
		// Pushed before the run and popped in the finally block, so the template stack stays
		// balanced even when execute throws.
		context.state.templateStack.push(source.getScript());
		if (capture) {
			out = rc.getOutputStream();
			err = rc.getErrorStream();
		}

		RenderContext newRC = context.createChild(this, out, err);
		// The child shares the caller's state object, so the section set below and the template
		// stack are the same ones the caller sees.
		newRC.state = context.state;
		// Only variable names listed in sharedNames that have a non-null value in the caller are
		// copied into the child.
		for (int i = 0; i < newRC.state.sharedNames.size(); i++) {
			String name = (String) context.state.sharedNames.get(i);
			if (context.variables.get(name) != null) {
				newRC.variables.put(name, context.variables.get(name));
			}
		}

		if (queryParts[1] != null) {
			newRC.state.section = queryParts[1];
		}

		// The child's _input slot receives the query parameters first and then the caller's input.
		ItemSlot source = newRC.getSlot("_input");
		source.addAll(sourceData);
		source.addAll(inputData);
		newRC.prepare();
		newRC.settings = rc.settings;
		results = new Vector();
		needsCleanup = false;
		try {
			this.source.execute(newRC);
			// The output cache is written only when processItem recorded items during this run.
			if (results != null && results.size() > 0) {
				this.source.getScript().getCache().writeCachedOutput(rc, results);
			}
		}
		finally {
			if (needsCleanup) {
				context.cleanup();
			}

			context.state.templateStack.pop();
			// With capture on, the caller takes over the child's output and error streams
			// afterwards.
			if (capture) {
				rc.setTemplateStream(newRC.getOutputStream());
				rc.setErrorStream(newRC.getErrorStream());
			}
		}
	}

	@Override
	public void processItem(RenderContext rc, ItemSlot data)
		throws SqlException
	{
		// Each item is copied into the caller's params slot with its name cleared. The output item
		// is merged into the current slot when they differ, and the item is then handed to the
		// saved container with the saved context.
		paramData.setName((String) null);
		paramData.copyFrom(data, false);
		ItemSlot target = rc.getCurrentSlot();
		ItemSlot secondary = rc.getOutputItem();
		if (target != secondary) {
			target.addAll(secondary);
		}

		context.setCurrentSlot(target);
		needsCleanup = true;
		delegate.processItem(context, paramData);
		paramData.setName((String) null);
		if (source.getScript() != null && source.getScript().getCache() != null) {
			CacheKeyWord key = source.getScript().getCache();
			// Items are recorded only while the cache is not yet filled and writeToOutput is set.
			// The first recorded item is preceded by a copy of the output item.
			if (!key.isCached() && key.writeToOutput) {
				if (results.size() == 0) {
					results.add(ItemSlot.copy(outputData, false));
				}

				results.add(ItemSlot.copy(data, false));
			}
		}
	}
}
