package SelteVia;

import java.util.Enumeration;

/**
* The representation of a catch block element.
*/
public class CatchBlock implements Executable {
	/**
	* The name of the variable containing error message details.
	*/
	private static final String ERROR_VARIABLE = "_error";
	/**
	* The catch pattern.
	*/
	private Expression catchPattern;
	/**
	* Flag indicating whether the catch is expected to proceed.
	*/
	private boolean caught = false;
	/**
	* The error code pattern used in catch comparison.
	*/
	private String catchMessage;
	/**
	* The table for storing error variables. Cached for efficiency.
	*/
	private ItemSlot errorVars;
	/**
	* The name for storing error variables. Cached for efficiency.
	*/
	private String errorVarName = null;
	/**
	* The pending error to be processed for catch.
	*/
	private SqlException pendingError;
	/**
	* The element to which this instance belongs.
	*/
	private RsbElement element;

	/**
	 * Allowed only directly under call, try, render or script. The only attribute accepted is
	 * code. Without it, the pattern "*" is used.
	 */
	public CatchBlock(RsbElement element) throws IncludeException {
		this.element = element;
		this.caught = false;
		ElementSupport.validate(this.element.getParent());
		if (!this.element.getParent().getTagName().equals("call") && 
		!this.element.getParent().getTagName().equals("try") &&
		!this.element.getParent().getTagName().equals("render") &&
		!this.element.getParent().getTagName().equals("script")) {
			throw new IncludeException("rsb:catch", "rsb:catch is not allowed as a child of " + this.element.getParent().getDisplayName() + ".", this.element);
		}
		int matchValCount = 0;
		this.catchPattern = new Expression("*", this.element);
		Enumeration attrs = this.element.attributes.elements();
		while (attrs.hasMoreElements()) {
			RsbAttribute att = (RsbAttribute)attrs.nextElement();
			String key = att.getName();
			String val = att.getValue();
			if (key.equals("code")) {
				this.catchPattern = new Expression(val, this.element);
				matchValCount++;
				continue;
			}
			throw new IncludeException("rsb:catch", "Unknown attribute " + key + ".", this.element);
		}
	}

	/**
	* Returns A flag indicating whether the error can be passed on to the scripts inside catch.
	*/
	public boolean isCaught() {
		return this.caught;
	}

	@Override
	public void execute(RenderContext r) throws SqlException {
		r.enterScope();
		r.markPosition(this.element.position);
		if (this.pendingError == null) {
			r.exitScope();
			return;
		}
		this.caught = CatchBlock.matchAndHandle(this, this.pendingError, r);
		if (this.caught) {
			try {
				Enumeration e = this.element.getChildren().elements();
				while (e.hasMoreElements()) {
					RsbElement el = (RsbElement)e.nextElement();
					Executable child = (Executable)el.keyword;
					if (child == null) continue;
					child.execute(r);
				}
			}
			finally {
				CatchBlock.cleanup(this, r);
			}
		} else {
			r.exitScope();
		}
	}

	/**
	* Tests whether the catch block applies to the given error, and sets up
	* the environment for execution of the catch children if appropriate.
	*
	* @param cb The block containing the catch pattern.
	* @param e The error to be tested.
	* @param r The evaluation environment for running the specified error.
	* @return A flag indicating whether the error did match and was handled.
	*/
	public static boolean matchAndHandle(CatchBlock cb, SqlException e, RenderContext r) throws SqlException {
		if (e == null) {
			return false;
		}
		// A non-wildcard pattern is evaluated once and cached. A wildcard is re-evaluated on every
		// call.
		if (cb.catchPattern.isWildcard() || cb.catchMessage == null) {
			cb.catchMessage = cb.catchPattern.evaluate(r);
		}
		// Error codes are compared with the pattern ignoring case.
		if (RsbUtils.matchesPatternIgnoreCase(e.getCode(), cb.catchMessage)) {
			String description = e.getMessage();
			if (description == null) {
				// Falls back to the stack trace when the error has no message.
				description = RsbUtils.getStackTrace(e);
			}
			ItemSlot error, currentScope = r.getCurrentScope();
			// The error slot is resolved once and then reused on later executions.
			if (cb.errorVars == null || cb.errorVarName == null) {
				cb.errorVarName = r.resolveName(CatchBlock.ERROR_VARIABLE);
				cb.errorVars = r.getSlot(cb.errorVarName);
			}
			error = cb.errorVars;
			error.put("_description", description);
			// _description and _message always hold the same text.
			error.put("_message", description);
			error.put("_code", e.getCode());
			error.put("_details", e.getDetails());
			/*
			* Put current scope variables to the error scope.
			*/
			error.putAll(currentScope);
			r.pushSlot(error);
			return true;
		}
		return false;
	}

	/**
	 * Must follow a matchAndHandle that returned true, since errorVars is only set there.
	 */
	public static void cleanup(CatchBlock cb, RenderContext r) throws SqlException {
		r.exitScope();
		cb.errorVars.setTarget((String)null);
		cb.errorVars.release();
	}

	/**
	* Sets the pending error.
	*/
	public void setException(SqlException e) {
		// Reset so isCaught reflects only the new error.
		this.caught = false;
		this.pendingError = e;
	}

	public CatchBlock(String pattern) throws IncludeException {
		if (pattern != null) {
			this.catchPattern = new Expression(pattern, null);
		}
	}

	@Override
	public void writeCode(CodeWriter w) throws SqlException {
		if (this.element != null) {
			w.markLine(this.element).indent();
		}
		String patternName = w.format("RSBCatchKeyWord", new Object[]{this.catchPattern});
		w.endLine();
		w.format("if (!caughtEx && RSBCatchKeyWord.Exec({0}, exr, {1})) ", new String[]{patternName, w.nextName()}).write("{").indent().newLine();
		w.write("caughtEx = true").endLine();
		w.write("try {").indent().newLine();
		if (this.element != null) {
			Enumeration e = this.element.getChildren().elements();
			while (e.hasMoreElements()) {
				RsbElement el = (RsbElement)e.nextElement();
				Executable child = (Executable)el.keyword;
				if (child == null) continue;
				child.writeCode(w);
			}
		}
		w.beginLine().write("} finally {").indent().newLine();
		w.format("RSBCatchKeyWord.Cleanup({0}, {1})", new String[]{patternName, w.nextName()}).endLine();
		w.beginLine().write("}").indent();
		w.beginLine().write("}").indent();
	}
}
