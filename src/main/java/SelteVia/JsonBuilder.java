/*
 * Builds JSON text in one buffer through chained calls and places separating commas automatically
 * with the needsComma flag. Opening an object or array clears the flag, and closing one or writing
 * a value sets it. Writing a name emits any pending comma, then clears the flag so the value
 * follows the colon directly. Nothing checks nesting or bracket balance, so callers must issue
 * calls in a valid order. toString returns the text so far, and reset empties the buffer for
 * reuse.
 */
package SelteVia;

class JsonBuilder
{
    /**
     * True after a finished value or closed container, meaning the next element must be preceded
     * by a comma.
     */
    private boolean needsComma = false;
    private StringBuffer buffer = new StringBuffer();

    public JsonBuilder beginObject()
    {
        if (needsComma)
        {
            buffer.append(',');
        }
        buffer.append('{');
        needsComma = false;
        return this;
    }

    public JsonBuilder endObject()
    {
        buffer.append('}');
        needsComma = true;
        return this;
    }

    public JsonBuilder beginArray()
    {
        if (needsComma)
        {
            buffer.append(',');
        }
        buffer.append('[');
        needsComma = false;
        return this;
    }

    public JsonBuilder endArray()
    {
        buffer.append(']');
        needsComma = true;
        return this;
    }

    public JsonBuilder writeString(String value)
    {
        return writeValue(value, true);
    }

    public JsonBuilder writeValue(String value, boolean escape)
    {
        if (needsComma)
        {
            buffer.append(',');
        }
        // With escape false the value is written verbatim, which suits numbers, booleans or
        // already-formed JSON.
        buffer
            .append(escape ? StringUtil2.quote(value) : value);
        needsComma = true;
        return this;
    }

    public JsonBuilder writeNamedString(String name, String value)
    {
        return writeNamedValue(name, value, true);
    }

    public JsonBuilder writeNamedValue(String name, String value, boolean escape)
    {
        return writeName(name).writeNullableValue(value, escape);
    }

    public JsonBuilder writeName(String name)
    {
        if (needsComma)
        {
            buffer.append(',');
        }
        needsComma = false;
        buffer
            .append(StringUtil2.quote(name))
            .append(':');
        return this;
    }

    public JsonBuilder writeNullableValue(String value, boolean escape)
    {
        // A null value becomes the bare JSON literal null, not the quoted string "null".
        if (value == null)
        {
            buffer.append("null");
        }
        else
        {
            buffer.append(escape ? StringUtil2.quote(value) : value);
        }
        needsComma = true;
        return this;
    }

    public JsonBuilder writeRawValue(String value)
    {
        if (needsComma)
        {
            buffer.append(',');
        }
        needsComma = false;
        buffer.append(value);
        needsComma = true;
        return this;
    }

    public JsonBuilder reset()
    {
        needsComma = false;
        buffer.setLength(0);
        return this;
    }

    @Override
    public String toString()
    {
        return buffer.toString();
    }
}
