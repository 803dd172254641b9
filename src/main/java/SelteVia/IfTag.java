/*
 * Implements a conditional template tag. The condition comes either from a free expression (exp)
 * or from an item, attribute, operator and value. When it holds, the child elements run; otherwise
 * the attached else branch runs. All condition logic sits in the static evaluateCondition, which
 * evaluate wraps. execute runs the element tree directly, while writeCode emits source that passes
 * the same arguments to an Exec call. Evaluated expression results are kept in a static cache
 * shared by every tag.
 */
package SelteVia;

import java.util.Enumeration;

/**
 * if tag
 *
 */
public class IfTag implements Renderable, Executable {
    
    public IfTag() {}
    
    /**
     * Builds a tag from raw strings. Each non-null string becomes an Expression with no element,
     * and a null leaves the field at its default, so operator stays notnull. The element stays
     * null.
     */
    public IfTag(String item, String attr, String operator, String value, String exp, String action) throws IncludeException { 
        if (item != null)
            this.item = new Expression(item, null);
        if (attr != null)
            this.attr = new Expression(attr, null);
        if (operator != null)
            this.operator = operator;
        if (value != null)
            this.value = new Expression(value, null);
        if (exp != null)
            this.exp = new Expression(exp, null);
        if (action != null) 
            this.action = action;
    }
    
    /**
     * Builds a tag from a parsed element by mapping each attribute to its field; any unknown
     * attribute name raises IncludeException.
     */
    public IfTag(RsbElement node) throws IncludeException {
        element = node;
        elseBranch = null;        
        String attrname = null, attrvalue = null;
        int n = 0;
        RsbAttribute attribute;
        for (Enumeration i = element.attributes.elements(); i.hasMoreElements(); n++)
        {
            attribute = (RsbAttribute)i.nextElement();
            attrname = attribute.getName();
            attrvalue = attribute.getValue(); // expression
            // Names match case-insensitively. Operator values are lowercased so they match the
            // lowercase names tested later; for example, LessThan becomes lessthan.
            if (attrname.equalsIgnoreCase("attr"))
                attr = new Expression(attrvalue, element);
            else if (attrname.equalsIgnoreCase("value"))
                value = new Expression(attrvalue, element);
            else if (attrname.equalsIgnoreCase("action"))
                action = attrvalue;
            else if (attrname.equalsIgnoreCase("item"))
                item = new Expression(attrvalue, element);
            else if (attrname.equalsIgnoreCase("operator"))
                operator = attrvalue.toLowerCase();
            else if (attrname.equalsIgnoreCase("exp"))
                exp = new Expression(attrvalue, element);
            else
                throw new IncludeException("rsb:if", "Unknown attribute " + attrname + ".", element);
        }
        
        // An item alone is not enough: without attr or exp there is nothing to test.
        if (attr == null && exp == null)
            throw new IncludeException("rsb:if", "Attribute 'attr' or 'exp' must be specified for rsb:if.", element);
    }
    
    /**
     * Compares two strings under the operator. equals, equalsignorecase and notequals compare
     * text. lessthan and greaterthan compare numerically when both sides parse as doubles, so 10
     * lessthan 9 is false. Any other operator yields false.
     */
    private boolean compareValues(String lvalue, String rvalue) {
        boolean result = false;
        if (operator.equals("equals"))
            return lvalue.equals(rvalue);
        else if (operator.equals("equalsignorecase"))
            return lvalue.equalsIgnoreCase(rvalue);
        else if (operator.equals("notequals"))
            return !lvalue.equals(rvalue);
        
        // A parse failure on either side sends both to lexicographic order; for example, 10
        // lessthan x is true because the character 1 sorts before x.
        try {
            double dl = Double.parseDouble(lvalue);
            double dr = Double.parseDouble(rvalue);
            if (operator.equals("lessthan"))
            {
                if (dl < dr)
                    result = true;
            }
            else if (operator.equals("greaterthan"))
            {
                if (dl > dr)
                    result = true;
            }
        } catch (Exception e) {
            // not a valid number, compare as string
            if (operator.equals("lessthan"))
            {
                if (lvalue.compareTo(rvalue) < 0)
                    result = true;
            }
            else if (operator.equals("greaterthan"))
            {
                if (lvalue.compareTo(rvalue) > 0)
                    result = true;
            }
        }
        return result;
    }
    
    /**
     * When the condition holds, each child runs in order, and then a break or continue action is
     * raised as BreakSignal or ContinueSignal, so the children's work is done before the signal.
     * Otherwise the else branch runs, if one is set.
     */
    @Override
    public void execute(RenderContext cctx) throws SqlException {                
        Enumeration es;
        Executable ed;
        RsbElement ec;
        
        // Resets the context position before setting it to this element's, so a position left by
        // earlier work does not carry over.
        cctx.resetPosition();
        cctx.setPosition(this.element.position);
        
        if (evaluate(cctx))
        {
            // render children
            for (es = element.getChildren().elements(); es.hasMoreElements();)
            {
                ec = (RsbElement)es.nextElement();
                ed = (Executable)ec.keyword;
                // Children whose keyword is null are skipped.
                if (ed != null) {
                    ed.execute(cctx);
                }
            }            
            if (action != null) {
                // Action names match case-insensitively; any other action value does nothing.
                if (action.equalsIgnoreCase("break")) {
                    throw new BreakSignal(element);
                } else if (action.equalsIgnoreCase("continue")) {
                    throw new ContinueSignal(element);
                }
            }
        } else {
            // look for else
            if (elseBranch != null)
                elseBranch.execute(cctx);            
        }        
    }
    
    /**
     * Overridable test; the default delegates to the static evaluateCondition.
     */
    protected boolean evaluate(RenderContext cctx) throws SqlException {
        return IfTag.evaluateCondition(this, cctx);
    }
    
    /**
     * With exp set, the expression is expanded against the context and its text is evaluated.
     * Otherwise the outcome depends on whether the named item exists, whether an attribute was
     * named, how many values the attribute has, and the operator.
     */
    public static boolean evaluateCondition(IfTag tag, RenderContext cctx) throws SqlException {        
        boolean result = false;
        if (tag.exp != null) {
            String expression = tag.exp.evaluate(cctx);
            // expression: use RSB expression parser to evaluate the expression
            if (evalCache.containsKey(expression)) {
                // Results are keyed by the expanded text. node.evaluate receives a null context
                // below, so equal text always yields the same result.
                result = evalCache.get(expression).booleanValue();
            } else {
                try {
                    ExpressionNode node = ExpressionNode.parse(expression, 1);
                    try {
                        String evalresult = node.evaluate(null);
                        try {
                            // When toBoolean throws AdoException, any non-empty result counts as
                            // true.
                            result = StringUtil2.toBoolean(evalresult, false);
                        } catch (AdoException ie) {
                            result = !StringUtil2.isEmpty(evalresult);
                        }
                    } catch (ExpressionException ne) {
                        throw new IncludeException("rsb:if", "Failed to eval expression: " + expression + ". Error: " + StringUtil2.errorMessage(ne), tag.element);
                    }
                    // Only successful evaluations are cached; a parse or evaluation failure throws
                    // again on every call.
                    evalCache.put(expression, Boolean.valueOf(result));
                } catch (ExpressionException ne) {
                    throw new IncludeException("rsb:if", "Cannot parse expression: " + expression + ". Error: " + StringUtil2.errorMessage(ne), tag.element);
                }
            }
        } else {                                            
            String attrname = null;
            ItemSlot ctxitem = null;
            String item; // slot name, item name, attribute name
            int pos = -1;
            if (tag.item != null) {
                item = tag.item.evaluate(cctx);
                ctxitem = cctx.getItem(item);                        
            }
            if (tag.attr != null) {
                item = tag.attr.evaluate(cctx);
                // A dotted attr names the item and the attribute together: row.title reads
                // attribute title of item row, replacing any item found through the item field.
                // Without a dot, the whole text is the attribute name, read from the named item if
                // one was given or else from the current item.
                pos = item.indexOf('.'); 
                if (pos != -1) {
                    ctxitem = cctx.getItem(tag.attr.evaluate(cctx).substring(0, pos));
                    attrname = tag.attr.evaluate(cctx).substring(pos + 1);
                } else {
                    attrname = tag.attr.evaluate(cctx);
                    if (tag.item == null)
                        ctxitem = cctx.getCurrentItem();
                }
            }
            
            // No item found: null is true, hasvalue and notnull are false, and any other operator
            // is an error.
            if (ctxitem == null) {	// does not exist
                if (tag.operator.equals("null")) {
                    result = true;
                } else if (tag.operator.equals("hasvalue")) {
                    result = false;
                } else if (!tag.operator.equals("notnull")) {
                    String errmsg = "";
                    if (tag.item != null)
                        errmsg = "Item " + tag.item.evaluate(cctx);
                    else if (tag.attr != null)
                        errmsg = "Attribute " + tag.attr.evaluate(cctx);
                    throw new IncludeException("rsb:if", errmsg + " does not exist, only null and notnull operators can be evaluated.", tag.element);	
                }	
                // else notnull is false
            } else { // slot item exists
                // Item found but no attribute named: only null (false) and notnull (true) are
                // allowed.
                if (attrname == null) {	// slot item no attr
                    if (tag.operator.equals("notnull")) {
                        result = true;
                    } else if (!tag.operator.equals("null")) {
                        throw new IncludeException("rsb:if", "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.", tag.element);
                    }
                } else {
                    boolean exist = false;
                    // item and attribute names are all set
                    // count the number of attribute values whose name is attrname
                    int attrvaluecount = ctxitem.countValues(attrname);                
                    if (attrvaluecount > 0)
                        exist = true;
                    // else the attribute does not exist as there is no values with that name
                    String attrvalue = null, lvalue = null, rvalue = null;
                    if (tag.value != null) // get the value of the rvalue
                        attrvalue = tag.value.evaluate(cctx);                    
                    // When a non-null value and the attribute both exist, every operator goes
                    // through compareValues, including null, notnull and hasvalue, which all
                    // return false there.
                    if (attrvalue != null && exist)
                    { // both attr and value exist, just compare the lvalue and rvalue
                        result = tag.compareValues(ctxitem.getValue(attrname), attrvalue);
                    } else
                    {
                        // Otherwise the existence operators decide on their own: null is true with
                        // zero values, notnull with one or more, and hasvalue when getValue gives
                        // a non-empty string.
                        if (tag.operator.equals("null")) {
                            if (attrvaluecount == 0)
                                result = true;
                        } else if (tag.operator.equals("notnull")) {
                            if (exist)
                                result = true;
                        } else if (tag.operator.equals("hasvalue")) {
                            lvalue = ctxitem.getValue(attrname);
                            if (lvalue != null && !lvalue.equals(""))
                                result = true;
                        } else {
                            // Reached only when the value is absent or null, or when the attribute
                            // has no values. The error messages are tested in order: more than one
                            // value, missing attribute, null value.
                            if (attrvaluecount > 1) {
                                // cannot perform operation, use only one value
                                throw new IncludeException("rsb:if", "The attribute '" + attrname + "' has more than one value. It cannot be compared with a single value.", tag.element);
                            } else if (!exist) {
                                throw new IncludeException("rsb:if", "The attribute '" + attrname + "' does not exist.", tag.element);
                            } else {
                                throw new IncludeException("rsb:if", "The value '" + tag.value + "' against which the attribute '" + attrname + "' was being compared evaluates to null.", tag.element);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    
    /**
     * Only else children are recorded. The element keeps the else element, and the tag keeps its
     * keyword as the branch that runs when the condition fails.
     */
    @Override
    public void parseChild(RsbElement element) {
        if (element.keyword instanceof ElseTag)
        {
            this.element.attachElse(element);
            this.elseBranch = (ElseTag)element.keyword;
        }
    }
    
    /**
     * Emits source that mirrors execute: a location line, the header, each child's code, a throw
     * for break or continue, an optional else block, then the closing brace. The header opens the
     * block and indents, and the outdent calls below close it.
     */
    @Override
    public void writeCode(CodeWriter cw) throws SqlException {
        RsbElement ce;
        Executable ed;
        Enumeration es;
        
        if (element != null) cw.writeLocation(element).newLine();
        generateHeader(cw);
        
        for (es = element.getChildren().elements(); es.hasMoreElements(); )
        {
            ce = (RsbElement)es.nextElement();
            ed = (Executable)ce.keyword;
            if (ed != null)
                ed.writeCode(cw);
        }   
        
        if (action != null) {
            if (action.equalsIgnoreCase("break")) {                
                cw.write("throw new RSBBreakException(null)").endStatement();
            } else if (action.equalsIgnoreCase("continue")) {
                cw.write("throw new RSBContinueException(null)").endStatement();
            }
        }
        // look for else
        if (elseBranch != null)
        {
            // Steps back to the if level, opens the else block, and indents again for its body.
            cw.outdent().write("} else {").newLine().indent();            
            elseBranch.writeCode(cw);
        }
        cw.outdent().write("}").newLine();
    }
    
    /**
     * A replacement header must open a block and indent, because writeCode closes it with an
     * outdent and a brace.
     */
    protected void generateHeader(CodeWriter cw) throws SqlException {
        cw.write("if (RSBIfKeyWord.Exec(").writeArguments("RSBIfKeyWord", this.item, this.attr, this.operator, this.value, this.exp, this.action).write(", ").writeContext().write(")) {").newLine().indent();
    }
    
    protected RsbElement element;
    protected Expression attr;
    protected Expression item;
    protected Expression value;
    /**
     * With this default, a tag with only attr is true when the item exists and the attribute has
     * at least one value.
     */
    protected String operator = "notnull";
    protected Expression exp;
    protected String action;
    /**
     * Shared by every IfTag; maps expanded expression text to its boolean result.
     */
    private static final CacheMap<String, Boolean> evalCache = new CacheMap<>();
    /**
     * Set by parseChild from an else child; null when there is none.
     */
    protected Executable elseBranch;
}
