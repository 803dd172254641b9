package SelteVia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
* An API for various types of sessions.
*/

public abstract class RsbSession {
	public static final int MODE_ONE = 6;
	public static final int MODE_TWO = 7;
	public static final int MODE_THREE = 4;
	public static final int MODE_FOUR = 2;
	public static final int MODE_FIVE = 3;
	public static final int MODE_SIX = 1;
	public static final int MODE_SEVEN = 8;
	/**
	 * null means not looked up yet. "" means the lookup was made and no ID was obtained.
	 */
	public static String instanceId = null;
	public static boolean debugEnabled = false;
	public static boolean verbose = false;
	public OperationContext context = null;
	/**
	 * Static, so it is shared by all sessions. Every constructor replaces it through initService.
	 */
	static RsbConnection service = null;
	private Vector results = null;
	private boolean collectResults = false;

	/**
	* Creates the shared service.
	*
	* @param scriptsBasePath
	*            specifies base directory to be used to load input files.
	* @param libDir
	*            specifies base directory for evaluation libraries (classes, JAR
	*            files, etc).
	* @param s
	*            The listener given to the service.
	*/
	private void initService(String scriptsBasePath, String libDir, Listener s) throws SqlException {
		// Locks on an interned string literal, which is the same object for every caller in the
		// JVM.
		synchronized ("v2") {
			service = new RsbConnection(scriptsBasePath, libDir);
			service.setListener(s);
		}
	}

	/**
	 * Sets a static flag, so it affects every session, not just this one.
	 */
	public void setDebugEnabled(boolean m) {
		DefaultRsbSession.debugEnabled = m;
	}

	public void setVerbose(boolean n) {
		DefaultRsbSession.verbose = n;
	}

	/**
	* Looks up the EC2 instance id from the instance metadata service.
	* An empty string is cached when it is not available.
	*/
	public static String fetchEc2InstanceId() {
		if (DefaultRsbSession.instanceId == null) {
			try {
				UrlConnection conn = new UrlConnection(null, new Object());
				conn.setTimeout(10);
				conn.open("http://169.254.169.254/latest/meta-data/instance-id");
				String iid = new String(conn.readBytes()).trim();
				if (!RsbUtils.isEmpty(iid)) {
					DefaultRsbSession.instanceId = iid;
					if (service != null && service.getRequestContext() != null) {
						service.getRequestContext().log("info", "Get EC2 instance ID: " + iid);
					}
				} else {
					DefaultRsbSession.instanceId = "";
				}
			} catch (Exception ex) {
				DefaultRsbSession.instanceId = "";
				if (service != null && service.getRequestContext() != null) {
					service.getRequestContext().log("info", "This machine is not running on EC2: " + ex.getMessage());
				}
			}
		}
		return DefaultRsbSession.instanceId;
	}

	/**
	* The default constructor.
	*/
	public RsbSession() throws SqlException {
		String scriptsBasePath = ".";
		String libDir = null;
		SettingsHolder settings = Environment.current();
		if (settings != null) {
			scriptsBasePath = settings.resolve("~");
			/*
			* Libraries are in WEB-INF/lib below the base path.
			*/
			libDir = RsbUtils.resolvePath(RsbUtils.resolvePath(scriptsBasePath, "WEB-INF"), "lib");
		}
		// This replaces the shared service that existing sessions also use.
		initService(scriptsBasePath, libDir, (Listener)null);
		ExecutionContext sessionObj = new ExecutionContext(null);
		context = service.createRequest(sessionObj, null, null);
	}

	/**
	* Creates a session with the given base directories.
	*
	* @param scriptsBasePath
	*            specifies base directory for template files.
	* @param libDir
	*            specifies base directory for evaluation libraries (classes, JAR
	*            files, etc).
	*/
	public RsbSession(String scriptsBasePath, String libDir) throws SqlException {
		initService(scriptsBasePath, libDir, (Listener)null);
		ExecutionContext sessionObj = new ExecutionContext(null);
		context = service.createRequest(sessionObj, null, null);
	}

	/**
	* Creates a session with the given base directories and listener.
	*
	* @param scriptsBasePath
	*            specifies base directory for template files.
	* @param libDir
	*            specifies base directory for evaluation libraries (classes, JAR
	*            files, etc).
	* @param s
	*            The listener given to the service.
	*/
	public RsbSession(String scriptsBasePath, String libDir, Listener s) throws SqlException {
		initService(scriptsBasePath, libDir, s);
		ExecutionContext sessionObj = new ExecutionContext(null);
		context = service.createRequest(sessionObj, null, null);
	}

	public void resetContext() {
		ExecutionContext sessionObj = new ExecutionContext(null);
		context = service.createRequest(sessionObj, null, null);
		results = null;
	}

	public OperationContext getContext() {
		return context;
	}

	/**
	* Compile the files in the given directory and save the
	* compiled code.
	*/
	public int compileDirectory(String baseDir) throws IOException, SqlException {
		int returnCode = 0;
		File buildDir = new File(baseDir);
		if (!buildDir.exists()) {
			buildDir.mkdirs();
		}
		// Many methods here cast context to ResponseAdapter. A context of another type fails with
		// ClassCastException.
		RenderContext renderSession = ((ResponseAdapter)context).getRenderContext();
		DirectoryCompiler compiler = new DirectoryCompiler(baseDir, renderSession);
		try {
			returnCode = compiler.run();
		} finally {
			compiler.close();
		}
		return returnCode;
	}

	/**
	* Get the global environment for the session.
	*/
	public Column getEnvironment() {
		OperationContext session = context;
		return session.getEnvironment();
	}

	/**
	* Applies all parameters given on the URL to the evaluation environment.
	*
	* @param parameters
	*            A list containing all the parameters to be applied to the
	*            environment.
	*/
	public void applyParameters(Hashtable parameters) throws SqlException {
		service.executeWithParams(context, parameters);
	}

	/**
	* Sets the global environment for the session.
	*/
	public void setEnvironment(Column environment) {
		((ResponseAdapter)context).getRenderContext().setGlobalSlot(((DataColumn)environment).getSlot());
	}

	public void setClientName(String clientName) {
		((ResponseAdapter)context).getRenderContext().settings.clientName = clientName;
	}

	/**
	* Applies the given input to the evaluation environment.
	*/
	public void applyInput(Column input) throws SqlException {
		service.executeWithBindings(context, input);
	}

	/**
	* Applies the parameters of the current request to the evaluation environment.
	*
	* @param req
	*            Not used; the request is taken from the current environment.
	*/
	public void bindRequest(HttpServletRequest req) throws SqlException {
		service.executeRequest(context, Environment.current().getRequest(), true);
	}

	/**
	* Applies the parameters of the current request to the evaluation environment
	* using no caching mode.
	*
	* @param req
	*            Not used; the request is taken from the current environment.
	*/
	public void bindRequestNoCache(HttpServletRequest req) throws SqlException {
		service.executeRequest(context, Environment.current().getRequest(), false);
	}

	/**
	* Applies the parameters of the current request to the evaluation environment
	* using the specified mode.
	*
	* @param req
	*            Not used; the request is taken from the current environment.
	* @param useCache
	*            If true, use caching. Otherwise, NOCACHE mode.
	*/
	public void bindRequestWith(HttpServletRequest req, boolean useCache) throws SqlException {
		service.executeRequest(context, Environment.current().getRequest(), useCache);
	}

	public Column getOutputData() {
		return context.getOutput();
	}

	public Column getInputData() {
		return context.getInput();
	}

	public Column getErrorData() {
		return context.getErrors();
	}

	/**
	* Sets the output stream for the session.
	*
	* @param s
	*            The output stream which will receive the evaluation results.
	*/
	public void setOutputStream(OutputStream s) {
		ResponseAdapter req = (ResponseAdapter)context;
		req.getRenderContext().setTemplateStream(s);
	}

	/**
	* Sets the RowListener for callback.
	*
	* @param callBack
	* The listener which will receive the row values.
	*/
	public void setCallback(RowListener callBack) {
		ResponseAdapter req = (ResponseAdapter)context;
		req.getRenderContext().setExecutionContext(new ExecutionContext(callBack));
	}

	/**
	* Adds functions to the session.
	*
	* @param userFunctions
	*            The functions to be added to the session.
	*/
	public void addFunctions(FunctionDef[] userFunctions) {
		ResponseAdapter req = (ResponseAdapter)context;
		RenderContext funcs = req.getRenderContext();
		for (int i = 0;i < userFunctions.length;i++) {
			FunctionDef def = userFunctions[i];
			funcs.settings.functionNames.add(def.getName());
			funcs.getFunctions().put(def.getName(), new FunctionWrapper(def));
		}
	}

	/**
	* Applies the request options.
	*
	* @param ro
	*            The request options to be applied.
	*/
	public void applyOptions(RequestOptions ro) {
		ResponseAdapter req = (ResponseAdapter)context;
		RenderContext c = req.getRenderContext();
		ExecutionConfig cfg = new ExecutionConfig();
		// Proxy fields are applied only when proxyHost is set. The others are ignored without it.
		if (ro.proxyHost != null) {
			cfg.proxyType = ro.proxyType;
			cfg.proxyPort = ro.proxyPort;
			cfg.proxyUser = ro.proxyUser;
			cfg.proxyHost = ro.proxyHost;
			cfg.proxyPassword = ro.proxyPassword;
			cfg.proxyAuthScheme = ro.proxyAuthScheme;
			cfg.proxySsl = ro.proxySsl;
			cfg.proxyExceptions = ro.proxyExceptions;
			c.applyConfig(cfg);
		}
		// A null option leaves the current setting unchanged, so these fields cannot be cleared
		// through this method.
		if (ro.password != null) {
			c.settings.password = ro.password;
		}
		if (ro.domain != null) {
			c.settings.domain = ro.domain;
		}
		if (ro.timeout != null) {
			c.settings.timeout = ro.timeout;
		}
		if (ro.authScheme != null) {
			c.settings.authScheme = ro.authScheme;
		}
		if (ro.user != null) {
			c.settings.user = ro.user;
		}
		if (ro.locale != null) {
			c.settings.locale = ro.locale;
		}
		if (ro.timeZone != null) {
			c.settings.timeZone = ro.timeZone;
		}
		if (ro.userAgent != null) {
			c.settings.userAgent = ro.userAgent;
		}
	}

	public void setCompileOutput(OutputStream os) {
		ResponseAdapter req = (ResponseAdapter)context;
		req.getRenderContext().enterOutput(os);
	}

	public Column[] getResults() {
		if (results == null) {
			return null;
		}
		Column[] output = new Column[results.size()];
		for (int i = 0;i < results.size();i++) {
			output[i] = (Column)results.get(i);
		}
		return output;
	}

	public void setCollectResults(boolean collectResults) {
		this.collectResults = collectResults;
	}

	/**
	* Executes the given template.
	*
	* @param templateUrl
	*            A URL indicating the template.
	*/
	public void executeTemplate(String templateUrl) throws SqlException {
		ResponseAdapter req = (ResponseAdapter)context;
		RenderContext renderSession = req.getRenderContext();
		ExecutionContext session = (ExecutionContext)renderSession.getExecutionContext();
		// Collection is only ever switched on here, never off.
		if (this.collectResults) {
			session.setCollect(this.collectResults);
		}
		try {
			context.run(templateUrl);
			if (debugEnabled)
				renderSession.settings.mode = "debug";
			renderSession.endResponse();
		} catch (SqlException e) {
			logException(templateUrl, (String)null, e);
			renderSession.failResponse(e);
			session.handleError(renderSession, e);
		} finally {
			results = session.getResults();
			session.release(renderSession);
		}
	}

	/**
	* Executes the given Action Command.
	*
	* @param a
	* The implementation of the action expected.
	*/
	public void runCommand(ActionInterface a) throws SqlException {
		ResponseAdapter req = (ResponseAdapter)context;
		RenderContext renderSession = req.getRenderContext();
		ExecutionContext session = (ExecutionContext)renderSession.getExecutionContext();
		if (this.collectResults) {
			session.setCollect(this.collectResults);
		}
		try {
			req.runAction(a);
		} catch (SqlException e) {
			logException(a.getClass().toString(), (String)null, e);
			session.handleError(renderSession, e);
		} finally {
			results = session.getResults();
			session.release(renderSession);
		}
	}

	/**
	* Exclusively compiles the given template.
	*
	* @param templateUrl
	*            A URL indicating the template to be compiled.
	*/
	public void compileTemplate(String templateUrl) throws SqlException {
		compileToStream(templateUrl, (String)null);
	}

	/**
	* Compiles the given RSB Template file and writes the result to the
	* output stream.
	*
	* @param templateUrl The name of the source file.
	* @param className If not null, specifies the class name for the generated
	* source code.
	*/
	public void compileToStream(String templateUrl, String className) throws SqlException {
		ResponseAdapter req = (ResponseAdapter)context;
		RenderContext renderSession = req.getRenderContext();
		// A relative template path resolves against the path on top of pathStack.
		String file = RsbUtils.resolveAgainstBase(renderSession, (String)renderSession.pathStack.peek(), templateUrl);
		TemplateText text = new TemplateText(file);
		text.setStrictMode(true);
		text.setTemplateName(className);
		text.parseScriptFile();
		CodeWriter writer = new CodeWriter();
		text.writeSourceFile(writer, file);
		try {
			// The generated source is written Base64-encoded, and only when an output stream is
			// set.
			if (renderSession.getOutputStream() != null) {
				renderSession.getOutputStream().write(Base64Encoder.encode(writer.toString()));
			}
		} catch (java.io.IOException e) {
			throw new SqlException("rsb:compile", "Could not write the compile result to output stream. The write failed because of the following error. " + ErrorFormatter.format(e));
		}
	}

	public void logException(String url, Exception ex) {
		if (service != null && service.getRequestContext() != null) {
			service.getRequestContext().logException(url, ex);
		}
	}

	public void logException(String url, String message, Exception ex) {
		if (service != null && service.getRequestContext() != null) {
			service.getRequestContext().logError(url, message, ex);
		}
	}

	public void logMessage(String provider, String eventCode, String message) {
		if (service != null && service.getRequestContext() != null) {
			service.getRequestContext().log(provider, eventCode, message);
		}
	}

	public void flushLog() {
		service.close();
	}

	/**
	 * Records usage only when both a current environment and session state exist.
	 */
	public void logRequestStats() {
		SettingsHolder holder = Environment.current();
		if (holder != null) {
			ItemSlot usageData = new ItemSlot();
			ConnectionInfo request = holder.getRequest();
			if (service != null && service.getSessionState() != null) {
				usageData.set("timestamp", Timestamps.now());
				usageData.set("method", request.getMethod());
				usageData.set("remoteip", request.getRemoteIp());
				usageData.set("user", holder.getUser());
				usageData.set("url", request.getUrl());
				String scriptPath = request.getPath();
				// Strips every leading slash. For example, "//a/b" becomes "a/b" and "/" becomes
				// "".
				while (scriptPath.startsWith("/")) {
					if (scriptPath.length() > 1) {
						scriptPath = scriptPath.substring(1);
					} else {
						scriptPath = "";
					}
				}
				usageData.set("script", scriptPath);
				usageData.set("bytes", "" + request.getBytes());
				service.getSessionState().record(RsbConnection.userName, usageData, null);
			}
		}
	}

	/**
	 * Returns "" when no service has been created.
	 */
	public static String getServiceName() {
		return service == null ? "" : service.getBaseUrl();
	}
}
