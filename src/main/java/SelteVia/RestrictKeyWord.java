package SelteVia;

import java.util.Enumeration;
import java.util.Vector;

// Implementation of the <rsb:restrict> tag.
// It is represented as a keyword element whose children constitute
// a block that can only be processed if some restrictions are satisfied
public class RestrictKeyWord implements Renderable, Executable {

	public static final int MODE_DISABLED = 0;
	public static final int MODE_ENABLED = 1;

	// Execution modes for rsb:restrict
	public boolean visible = true;
	public int mode = MODE_DISABLED;

	private RsbElement block;
	private Executable chainedHandler;
	// user filtering expressions if they exist and allowed users, roles and tokens
	private Expression roleFilter = null;
	private Expression userFilter = null;
	private Expression authTokenFilter = null;
	private Vector allowedUsers = new Vector();
	private Vector allowedRoles = new Vector();
	private Vector allowedTokens = new Vector();
	// the resulting user name and role
	private String resultUser = "";
	private String resultRole = "";
	// resource path being authorized currently
	private String resourcePath = null;

	/**
	 * The block's children decide the mode: with children the tag guards only its own block,
	 * without them it guards the whole script and must sit directly under the script root.
	 */
	public RestrictKeyWord(RsbElement bk) throws IncludeException {
		block = bk;
		resourcePath = block.document.dirName;
		chainedHandler = null;

		// an element with children restricts only its own block
		Vector ps = block.getChildren();
		if (ps != null && ps.size() > 0)
			mode = MODE_ENABLED;

		// A script-wide restriction is only legal when the parent keyword is the script element;
		// anywhere else it fails at include time.
		if (mode == MODE_DISABLED) {
			// only root level can have rsb:restrict
			ElementSupport.validate(block.getParent());
			if (!(block.getParent().keyword instanceof ScriptElement))
				throw new IncludeException("rsb:restrict", "rsb:restrict can only appear at the top of the script.", block);
		}

		// enumerate the attributes
		int i = 0;
		Enumeration en = block.attributes.elements();
		while (en.hasMoreElements()) {
			RsbAttribute ta = (RsbAttribute) en.nextElement();
			String name = ta.getName();
			String value = ta.getValue();
			// The prefix match accepts "user", "users" and any other name starting with "user", in
			// any case.
			if (name.toLowerCase().startsWith("user")) {
				userFilter = new Expression(value, block);
			}
			else if (name.equalsIgnoreCase("role")) {
				roleFilter = new Expression(value, block);
			}
			else if (name.equalsIgnoreCase("authtoken")) {
				authTokenFilter = new Expression(value, block);
			}
			else if (name.equalsIgnoreCase("visibility")) {
				// Any visibility value other than "local" (case-insensitive) keeps the restriction
				// visible.
				visible = !value.equalsIgnoreCase("local");
			}
			else
				throw new IncludeException("rsb:restrict", "Unknown attribute " + name + ".", block);

			i++;
		}
	}

	// Executable implementation
	@Override
	public void execute(RenderContext vm) throws SqlException {

		if (mode == MODE_ENABLED) {

			// check that this script is allowed for render
			// then continue processing if allowed
			// else process possible chain
			if (checkAccess(vm)) {
				Enumeration en = block.getChildren().elements();
				while (en.hasMoreElements()) {
					RsbElement se = (RsbElement) en.nextElement();
					Executable o = (Executable) se.keyword;
					if (o != null) {
						o.execute(vm);
					}
				}
			}
			else if (chainedHandler != null) {
				chainedHandler.execute(vm);
			}
		}
	}

	// check for user, role and/or token authorization
	public boolean checkAccess(RenderContext vm) throws SqlException {

		boolean allowed = false;

		// Filters are evaluated on every call, so expressions may depend on the current render
		// context. A list whose filter is absent stays as it was, empty unless a previous call
		// filled it.
		if (userFilter != null) {
			allowedUsers = RsbUtils.splitTokens(userFilter.evaluate(vm), ",");
		}
		if (roleFilter != null) {
			allowedRoles = RsbUtils.splitTokens(roleFilter.evaluate(vm), ",");
		}
		if (authTokenFilter != null) {
			allowedTokens = RsbUtils.splitTokens(authTokenFilter.evaluate(vm), ",");
		}

		SettingsHolder sh = Environment.current();

		String user = null;
		String role = null;
		boolean parsedRole = false;

		// Token lookup order: primary header, alternate header, the "@" query parameter, the first
		// "@" path segment, and finally the render context's token.
		if (sh != null) {

			user = sh.getUserName();
			role = sh.getRequest().getHeader(SettingKeys.TOKEN_HEADER);
			if (role == null)
				role = sh.getRequest().getHeader(SettingKeys.ALT_TOKEN_HEADER);

			// try to parse the token from the request or from URL segments that start with @ symbol
			if (role == null) {
				role = sh.getRequest().getParameter("@" + SettingKeys.AUTH_TOKEN);
				parsedRole = sh.getRequest().getQueryString() != null && sh.getRequest().getQueryString().indexOf("@" + SettingKeys.AUTH_TOKEN) >= 0;
			}

			if (role == null) {
				String atSegment = RestrictKeyWord.parseAtSegment(sh);
				if (atSegment != null) {
					role = atSegment;
					parsedRole = true;
				}
			}
		}

		// fall back to the token of the render context
		if (role == null) {
			role = vm.settings.authToken;
		}

		// first check if already allowed user in the list
		if (allowedUsers != null & user != null) {
			for (int i = 0; i < allowedUsers.size(); i++) {
				if (user.equalsIgnoreCase((String) allowedUsers.elementAt(i))) {
					allowed = true;
					break;
				}
			}
		}

		// check if already allowed user role in the list
		if (allowedRoles != null & allowed == false & user != null) {
			for (int i = 0; i < allowedRoles.size(); i++) {
				if (sh.isUserInRole((String) allowedRoles.elementAt(i))) {
					allowed = true;
					break;
				}
			}
		}

		// check if already allowed user token in the list
		if (allowedTokens != null & allowed == false & role != null) {
			for (int i = 0; i < allowedTokens.size(); i++) {
				if (role.equals((String) allowedTokens.elementAt(i))) {
					allowed = true;
					break;
				}
			}
		}

		// if not already in allowed list
		// ask whether we have sufficient privileges
		if (!allowed) {

			RenderContext nc = vm.createChild(vm.getOutput(), vm.variables, vm.options);
			nc.settings = vm.settings;
			ResponseAdapter rb = new ResponseAdapter(nc);

			// Strips the root path when the resource path starts with it and is longer. Example: root
			// "/app" and resource "/app/x.rsb" give "/x.rsb".
			String realPath = RsbUtils.normalizeSlashes(resourcePath);
			String rootPath = RsbUtils.normalizeSlashes(vm.settings.rootPath);

			if (realPath.startsWith(rootPath) && rootPath.length() < realPath.length()) {
				realPath = realPath.substring(rootPath.length());
			}

			ItemSlot action = rb.createItem();
			action.setValue(SettingKeys.USER, user);
			action.setValue(SettingKeys.ROLE, "");

			if (sh != null) {
				action.setValue(SettingKeys.HTTP_METHOD, sh.getRequest().getMethod());
				action.setValue(SettingKeys.REQUEST_URL, sh.getRequest().getRequestUrl());
			}
			else {
				action.setValue(SettingKeys.HTTP_METHOD, vm.getDefaultItem().getValue("data:httpmethod"));
			}

			action.setValue(SettingKeys.RESOURCE_PATH, realPath);
			action.setValue(SettingKeys.AUTH_TOKEN, role);

			// check the permission
			ItemSlot[] recs = rb.invoke(ConfigKeys.APP_AUTHORIZE, action);
			if (recs != null && recs.length > 0) {
				ItemSlot crow = recs[0];
				String r = crow.getValue(SettingKeys.AUTHORIZED);
				resultUser = crow.getValue(SettingKeys.RESULT_USER);
				resultRole = crow.getValue(SettingKeys.RESULT_ROLE);
				if (r != null && r.equalsIgnoreCase("true")) {
					allowed = true;
				}
			}

			if (!allowed) {

				String password = "";
				String authUser = user;
				String authScheme = "";

				if (sh != null) {
					String headerAuth = vm.getItem("_httpheaders").getValue("Authorization");
					if (headerAuth != null && headerAuth.length() > 0) {
						// Only "scheme payload" with a space is parsed. For Basic, the decoded
						// payload splits on the first colon, so "bob:a:b" gives user "bob" and
						// password "a:b". Other schemes keep the session user and an empty
						// password.
						String[] parts = headerAuth.split(" ");
						if (parts.length > 1) {
							authScheme = parts[0];
							headerAuth = parts[1];
							if (authScheme.toLowerCase().equals("basic")) {
								headerAuth = RsbUtils.decodeMode1(headerAuth);
								// the password may be empty or contain colons
								parts = headerAuth.split(":", 2);
								authUser = parts[0];
								if (parts.length > 1)
									password = parts[1];
							}
						}
					}
				}

				// authenticate with the supplied credentials or token
				if ((authUser == null || authUser.length() <= 0) && (role == null || role.length() <= 0)) {
				}
				else {
					action = rb.createItem();
					action.setValue(SettingKeys.USER, authUser);
					action.setValue(SettingKeys.PASSWORD, password);
					action.setValue(SettingKeys.AUTH_SCHEME, authScheme);
					action.setValue(SettingKeys.AUTH_TOKEN, role);
					action.setValue(SettingKeys.TOKEN_FROM_URL, "" + parsedRole);

					// check using the user password
					recs = rb.invoke(ConfigKeys.APP_AUTHENTICATE, action);
					if (recs != null && recs.length > 0) {
						ItemSlot crow = recs[0];
						String r = crow.getValue(SettingKeys.AUTHORIZED);
						resultUser = crow.getValue(SettingKeys.RESULT_USER);
						resultRole = crow.getValue(SettingKeys.RESULT_ROLE);
						if (r != null && r.equalsIgnoreCase("true")) {

							// take the authenticated user name
							if (sh != null)
								user = sh.getUserName();
							if (user == null || user.length() == 0) {
								user = crow.getValue(SettingKeys.USER);
							}
						}
					}
				}

				// Second permission check with the possibly updated user; unlike the first, it
				// sends no token.
				if ((user != null && user.length() > 0) || (role != null && role.length() > 0)) {
					action = rb.createItem();
					action.setValue(SettingKeys.USER, user);
					action.setValue(SettingKeys.ROLE, "");

					if (sh != null) {
						action.setValue(SettingKeys.HTTP_METHOD, sh.getRequest().getMethod());
						action.setValue(SettingKeys.REQUEST_URL, sh.getRequest().getRequestUrl());
					}
					else {
						action.setValue(SettingKeys.HTTP_METHOD, vm.getDefaultItem().getValue("data:httpmethod"));
					}

					action.setValue(SettingKeys.RESOURCE_PATH, realPath);

					// check the permission
					recs = rb.invoke(ConfigKeys.APP_AUTHORIZE, action);
					if (recs != null && recs.length > 0) {
						ItemSlot crow = recs[0];
						String r = crow.getValue(SettingKeys.AUTHORIZED);
						resultUser = crow.getValue(SettingKeys.RESULT_USER);
						resultRole = crow.getValue(SettingKeys.RESULT_ROLE);
						if (r != null && r.equalsIgnoreCase("true")) {
							allowed = true;
						}
					}
				}
			}
		}

		// remember the authorized user
		if (allowed && user != null && user.length() > 0) {
			((TemplateAttributes) vm.objects.get("_rsb")).defaultUser = user;
		}

		// return header to force client to authenticate
		if (!allowed && sh != null) {
			vm.getItem("_httpheaders").setValue("WWW-Authenticate", "Basic realm=\"Sample Service\"");

			ItemSlot responseItem = vm.getItem("_response");
			responseItem.setValue("statuscode", "401");
			responseItem.setValue("statusdescription", "Unauthorized.");

			sh.getResponse().sendError(401, "Unauthorized.");
		}

		return allowed;
	}

	public String getResultUser() {
		return resultUser;
	}

	public String getResultRole() {
		return resultRole;
	}

	// Accepts a following block that runs when access is denied
	@Override
	public void parseChild(RsbElement bk) throws IncludeException {

		// Only an else block can be chained; any other following block is ignored.
		if (bk.keyword instanceof ElseKeyWord) {
			block.attachChained(bk);
			chainedHandler = (ElseKeyWord) bk.keyword;
		}
	}

	// Parse the value of the first url path segment that starts with @
	// example: /uriPrefix/@login/
	public static String parseAtSegment(SettingsHolder sh) {

		String atSegment = null;
		if (sh == null)
			return atSegment;

		// Example: path "/uriPrefix/@login/" with prefix "/uriPrefix" gives "/@login/" and returns
		// "login". A bare "@" segment is skipped; a sub-path of one character or less yields null.
		String subPath = sh.getRequest().getPath().substring(sh.getRequest().getPathPrefix().length());

		if (subPath.length() > 1) {
			String[] paths = subPath.split("/");
			for (int i = 0; i < paths.length; i++) {
				String segment = paths[i];
				if (segment.startsWith("@") && segment.length() > 1) {
					atSegment = segment.substring(1);
					break;
				}
			}
		}

		return atSegment;
	}

	// Constructor used for compilation use
	public RestrictKeyWord(int bestMode, String userExpr, String roleExpr, String tokenExpr, boolean bestVisible, String scriptPath) throws IncludeException {
		mode = bestMode;
		if (userExpr != null) {
			userFilter = new Expression(userExpr, null);
		}
		if (roleExpr != null) {
			roleFilter = new Expression(roleExpr, null);
		}
		if (tokenExpr != null) {
			authTokenFilter = new Expression(tokenExpr, null);
		}

		visible = bestVisible;

		resourcePath = scriptPath;
	}

	// Compiles the restriction as an object declaration
	public String compile(CodeWriter cw) throws SqlException {
		// Only script-wide restrictions are emitted as an object declaration; block restrictions
		// go through compileFile.
		if (mode == MODE_ENABLED)
			throw new SqlException("rsb:compile", "The block RSBRestrictKeyWord only should not be compiled via compileInit.");

		if (block != null) {
			cw.writeLineInfo(block).newLine();
		}

		String ctype = cw.declareObject("RSBRestrictKeyWord", mode, userFilter, roleFilter, authTokenFilter, visible, "getFileBeingParsed()");
		cw.endDeclaration();

		return ctype;
	}

	@Override
	public void writeCode(CodeWriter cw) throws SqlException {
		if (mode == MODE_DISABLED)
			throw new SqlException("rsb:compile", "The file RSBRestrictKeyWord only should be compiled via RSBRootKeyWord.");

		if (block != null) {
			cw.writeLineInfo(block).newLine();
		}

		// Emits "if (new RSBRestrictKeyWord(...).isAuthorized(context)) { children } else {
		// chained block }".
		cw.append("if (").newObject("RSBRestrictKeyWord", mode, userFilter, roleFilter, authTokenFilter, visible, "getFileBeingParsed()").append(".isAuthorized(").writeContext().append(")) {").newLine().indent();

		Enumeration en = block.getChildren().elements();
		while (en.hasMoreElements()) {
			RsbElement se = (RsbElement) en.nextElement();
			Executable o = (Executable) se.keyword;
			if (o != null) {
				o.writeCode(cw);
			}
		}

		if (chainedHandler != null) {
			cw.unindent().append("} else {").newLine().indent();
			chainedHandler.writeCode(cw);
		}

		cw.unindent().append("}").newLine();
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String newValue) {
		resourcePath = newValue;
	}
}
