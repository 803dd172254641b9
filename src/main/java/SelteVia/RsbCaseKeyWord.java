/*
 * Implements rsb:case inside rsb:select. The constructor checks the parent and the attributes,
 * matches2 tests a string against the evaluated value in exact, glob or regex mode, and execute
 * runs the child keywords. generateCode emits source that builds a case from mode and value and
 * runs the children when it matches. writeCode refuses, since code generation goes through the
 * select.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RSBCaseKeyWord
 * 
 */
public class RsbCaseKeyWord implements Executable {

    /**
     * Holds the compiled pattern for regex mode; it is cached when the value is not dynamic.
     */
    private Pattern p; // compiled regex
    private Expression value;
    private RsbElement element;
    private int matchMode; // 0 = exact, 1 = glob, 2 = regex

    public RsbCaseKeyWord(RsbElement element) throws IncludeException {
        this.element = element;

        // set the default match mode
        matchMode = 0;

        // make sure the parent is a select element
        ElementSupport.validate(this.element.getParent());
        // Any parent other than rsb:select is rejected.
        if (!this.element.getParent().getName().equals("rsb:select")) {
            throw new IncludeException("rsb:case", "rsb:case cannot be within "
                    + this.element.getParent().getName() + ".", this.element);
        }

        // process attributes
        int attributeIndex = 0;
        // Only value and match are accepted; a repeated attribute overwrites the earlier one.
        Enumeration attributes = this.element.attributes.elements();
        while (attributes.hasMoreElements()) {
            RsbAttribute attribute = (RsbAttribute)attributes.nextElement();

            String name = attribute.getName();
            String value = attribute.getValue();

            // The local value shadows the field, so the parsed Expression is stored through
            // this.value.
            if (name.equals("value")) {
            	this.value = new Expression(value, this.element);
            }
            else if (name.equals("match")) {
                if (value.equals("exact"))
                    matchMode = 0;
                else if (value.equals("glob"))
                    matchMode = 1;
                else if (value.equals("regex"))
                    matchMode = 2;
                else
                    throw new IncludeException("rsb:case", "The attribute match can only take the values exact, glob and regex.", this.element);
            }
            else {
                throw new IncludeException("rsb:case", "Unknown attribute " + name + ".", this.element);
            }
            attributeIndex++;
        }

        // make sure the value was not null

        if (value == null) {
            // Reached when no value attribute was given; the check reads the field, since the
            // loop's local value is out of scope here.
            throw new IncludeException("rsb:case", "Attribute value must be specified.", this.element);
        }

        // compile the pattern, if regex

        compilePattern();
    }

    /**
     * A static regex is compiled once at construction with a null context. A dynamic one is
     * compiled on each match in matches2. An SqlException from evaluation becomes an
     * IncludeException.
     */
    private void compilePattern() throws IncludeException {
        if (matchMode == 2) {
            if (!value.isDynamic()) {
                try {
                    p = Pattern.compile(value.evaluate(null));
                } catch (SqlException ex) {
                    throw new IncludeException("rsb:case", ex.getMessage(), element);
                }
            }
        }
    }

    @Override
    public void execute(RenderContext r) throws SqlException {
    	// Resets the frame and applies this element's scope before the children run.
    	r.resetFrame();
    	r.setScope(element.scope);


        // Children whose keyword is null are skipped.
        Enumeration children = element.getChildren().elements();
        while (children.hasMoreElements()) {
            Executable e = (Executable)(((RsbElement)children.nextElement()).keyword);
			if (e != null)
			    e.execute(r);
        }
    }

    /**
     * Exact mode uses case-sensitive String.equals. Regex mode uses find, so the pattern ab
     * matches xaby. An unknown mode returns false.
     */
    public boolean matches2(String value, RenderContext rc) throws SqlException {
    	switch (matchMode) {
    	case 0: {

            if (value.equals(this.value.evaluate(rc)))
            	return true;
            
            return false;
    	}
    	case 1: {
    		return WildcardMatcher.matchesPattern(value, this.value.evaluate(rc));
    	}
        case 2: {
        	
            // Recompiles on every call for dynamic values, and also when no pattern was cached.
            if (this.value.isDynamic() || p == null) {
                p = Pattern.compile(this.value.evaluate(rc));
            }

            Matcher m = p.matcher(value);
            return m.find();
        }
    	}

    	return false;
    }

	/**
	 * Builds a case without an element or parent check, as used by the generated source below. A
	 * null value leaves the expression unset.
	 */
	public RsbCaseKeyWord(int matchIndex, String value) throws IncludeException {
		this.matchMode = matchIndex;
		if (value != null)

			this.value = new Expression(value, null);
		compilePattern();
	}

	@Override
	public void writeCode(CodeWriter cw) throws SqlException {
		/* this should never be called, since this class isn't part of the parent-child AST */
		throw new SqlException("rsb:compile", "RSBCaseKeyWord only should be compiled via RSBSelectKeyWord.");
	}

	/**
	 * Emits if (new RSBCaseKeyWord(mode, value).matches(temp, context)) { children }. When
	 * foundVar is given, the block also sets it to true, so the caller can tell that a case ran.
	 */
	public void generateCode(CodeWriter cw, String tempVar, String foundVar) throws SqlException {
		cw.comment("rsb:case").newLine();
		
		cw.append("if (")
			.newInstance("RSBCaseKeyWord", matchMode, value)
			.appendFormat(".matches({0}, {1})) ", 
				new String[] { tempVar, cw.contextName() })
		.append("{")
			.newLine()
			.indent();

        Enumeration children = element.getChildren().elements();
        while (children.hasMoreElements()) {
            Executable e = (Executable)(((RsbElement)children.nextElement()).keyword);
			if (e != null)
			    e.writeCode(cw);
        }
        if (foundVar != null)
        	cw.appendFormat("{0} = true", new String[] { foundVar }).endStatement();
        
        cw.outdent()
		.append("}").newLine();
	}
}
