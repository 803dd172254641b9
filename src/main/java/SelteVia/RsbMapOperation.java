/*
 * Copies attribute values from an input item to an output item, following a map string of name
 * pairs. It is configured with from, to and map expressions, given either directly or through an
 * element's attributes. execute evaluates the from and to expressions, parses the map string into
 * destination-to-source pairs, and copies each source value under a numbered destination name. The
 * parsed map is cached in mapString and mappings and is reused unless the map expression is
 * dynamic. writeCode emits an equivalent call instead of running the operation.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RsbMapOperation implements Executable {
	/**
	 * Maps each destination attribute name to its source name. The first token of each pair is the
	 * destination.
	 */
	Hashtable mappings = null;
	String mapString = null;
	private Expression fromRef;
	private Expression toRef;	
	private Expression mapRef;	
	private RsbElement element;

    /**
     * Any null argument leaves its expression unset. There is no element here, so errors carry no
     * element and writeCode emits no location.
     */
    public RsbMapOperation(String from, String to, String map) throws IncludeException  {
        if (from != null) {
            this.fromRef = new Expression(from, null);
        }
        if (to != null) {
            this.toRef = new Expression(to, null);
        }
        if (map != null) {
            this.mapRef = new Expression(map, null);
        }
    }

    public RsbMapOperation(RsbElement element) throws IncludeException {
        this.element = element;
        int count = 0;
        Enumeration enumeration = element.attributes.elements();
        while (enumeration.hasMoreElements()) {
            RsbAttribute attribute = (RsbAttribute)enumeration.nextElement();
            String key = attribute.getName();
            String value = attribute.getValue();
            // "from", or any name starting with "in", sets the source, and "to", or any name
            // starting with "out", sets the destination. A repeated attribute overwrites the
            // earlier one.
            if (key.equals("from") || key.startsWith("in")) {
                this.fromRef = new Expression(value, element);
            } else if (key.equals("to") || key.startsWith("out")) {
                this.toRef = new Expression(value, element);
            } else if (key.equals("map")) {
                this.mapRef = new Expression(value, element);
            } else {
                throw new IncludeException("rsb:map", "Unknown attribute \"" + key + "\".", element);
            }
            ++count;
        }
        // All three expressions are required. Any other attribute name has already been rejected
        // above.
        if (this.fromRef == null || this.toRef == null || this.mapRef == null) {
            throw new IncludeException("rsb:map", "The \"from\", \"to\" and \"map\" attributes must be specified.", element);
        }
    }

    @Override
    public void execute(RenderContext renderContext) throws SqlException {
        // The location is set before delegating, so errors raised during the map can refer to the
        // element.
        renderContext.begin();
        if (this.element != null) {
            renderContext.setLocation(this.element.location);
        }
        RsbMapOperation.execute(this, renderContext);
    }

    public static void execute(RsbMapOperation target, RenderContext renderContext) throws SqlException {
        // A missing input item is an error, but the output item is used as returned, without a
        // check.
        ItemSlot source = renderContext.getInputItem(target.fromRef.evaluate(renderContext));
        if (source == null) {
            throw new IncludeException("rsb:map", "The input item " + target.fromRef.evaluate(renderContext) + " could not be found.", target.element);
        }
        ItemSlot destination = renderContext.getOutputItem(target.toRef.evaluate(renderContext));
        // The map is parsed on first use, and again on every run when the map expression is
        // dynamic, because each evaluation may give a different string.
        if (target.mapString == null || target.mapRef.isDynamic()) {
            String key = null;
            target.mapString = target.mapRef.evaluate(renderContext);
            target.mappings = new Hashtable();
            String token = "";
            // tokens alternate between a key and the name mapped to it
            boolean expectingKey = true;
            int i = 0;
            while (i < target.mapString.length()) {
                char c = target.mapString.charAt(i);
                // Letters, digits and the characters : @ # _ * build a token; every other
                // character ends one. For example, "out1 in1, out2 in2" gives {out1→in1,
                // out2→in2}. The comma and the space after it both fall through, because the token
                // is already empty.
                if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == ':' || c == '@' || c == '#' || c == '_' || c == '*') {
                    token = token + c;
                } else if (!token.equals("")) {
                    if (expectingKey) {
                        expectingKey = false;
                        key = token.toString();
                        token = "";
                    } else {
                        expectingKey = true;
                        target.mappings.put(key, token);
                        token = "";
                    }
                }
                ++i;
            }
            // The last token completes a pending pair. A lone trailing key, or a key still waiting
            // for its value, is an invalid map. A repeated destination key keeps its last source.
            if (!token.equals("")) {
                if (expectingKey) {
                    throw new IncludeException("rsb:map", "Invalid map string.", target.element);
                }
                target.mappings.put(key, token);
            } else if (!expectingKey) {
                throw new IncludeException("rsb:map", "Invalid map string.", target.element);
            }
        }
        // After an aggregate entry has been processed, any further entry in the enumeration causes
        // an exception.
        boolean isAggregate = false;
        Enumeration keys = target.mappings.keys();
        while (keys.hasMoreElements()) {
            if (isAggregate) {
                throw new IncludeException("rsb:map", "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", target.element);
            }
            String destName = (String) keys.nextElement();
            String sourceName = (String) target.mappings.get(destName);
            // 42 is the character code of '*', which marks a wildcard name.
            int destPos = destName.indexOf(42);
            int srcPos = sourceName.indexOf(42);
            if (srcPos != -1) {
                isAggregate = true;
                if (destPos != -1) {
                    // Every attribute matching the source pattern is renamed by swapping the
                    // source prefix for the destination prefix. For example, with source "in:*"
                    // (srcPos 3) and destination "out:*" (destPos 4), "in:name" becomes "out:" +
                    // "name" = "out:name".
                    Vector vector = source.findAttributeNames(sourceName);
                    int index = 0;
                    while (index < vector.size()) {
                        String prefix = "" + destName.substring(0, destPos);
                        String attrName = (String) vector.elementAt(index);
                        String attrName2 = prefix + attrName.substring(srcPos);
                        RsbMapOperation.copyValues(attrName, attrName2, source, destination);
                        ++index;
                    }
                } else {
                    throw new IncludeException("rsb;map", "If the source maps to more than one attribute, the destination cannot be a single attribute.", target.element);
                }
            } else {
                RsbMapOperation.copyValues(sourceName, destName, source, destination);
            }
        }
    }

    /**
     * Writes each value of the source attribute to the destination name with a 1-based "#n"
     * suffix. For example, two values of "in1" become "out1#1" and "out1#2". A null value list
     * copies nothing.
     */
    private static void copyValues(String sourceName, String destName, ItemSlot source, ItemSlot destination) throws SqlException {
        Vector vector = source.getValues(sourceName, true);
        if (vector == null) {
            return;
        }
        Vector copied = new Vector();
        int n = 0;
        while (n < vector.size()) {
            copied.add(vector.elementAt(n));
            destination.setValue(destName + "#" + (n + 1), (String) vector.elementAt(n));
            ++n;
        }
    }

	@Override
	public void writeCode(CodeWriter output) throws SqlException {			
        if (element != null) {
        	output.appendLocation(element).newLine();
        }
        output.append("RSBMapKeyWord.Exec(")
        		.appendArguments("RSBMapKeyWord", fromRef, toRef, mapRef)
        	.append(", ").appendContext().append(")")
        .endStatement();
	}
}
