/*
 * Adds no behavior: each constructor hands its name, text or input stream to TextResourceBase.
 */
package SelteVia;

import java.io.InputStream;

public class TextResource extends TextResourceBase
{

    public TextResource()
    {
    }

    public TextResource(String name)
    {
        super(name);
    }

    public TextResource(String name, String text)
    {
        super(name, text);
    }

    public TextResource(String name, InputStream is)
    {
        super(name, is);
    }
}
