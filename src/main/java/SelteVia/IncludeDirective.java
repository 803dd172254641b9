/*
 * Writes a file's contents into rendered output. The constructor takes the file expression from
 * the element's attributes and the base directory from the document's working directory. execute
 * starts the context and calls writeInclude, which resolves the path, streams the file and writes
 * it Base64-encoded to the context output. writeCode emits the same include as generated code.
 */
package SelteVia;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class IncludeDirective implements Executable
{
  private RsbElement element;  // element that hold this object
  private Expression fileExpression;
  private String baseDirectory = null;

  public IncludeDirective(RsbElement element) throws IncludeException
  {
    this.element = element;
    baseDirectory = this.element.document.getWorkingDirectory();

    Enumeration enumeration = this.element.attributes.elements();
    while (enumeration.hasMoreElements())
    {
      RsbAttribute attribute = (RsbAttribute) enumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();

      // Attribute names match case-insensitively by prefix, so FileName or DOCUMENT both count;
      // when several match, the last one wins, and any other attribute fails construction.
      if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document"))
        fileExpression = new Expression(value, this.element);
      else
        throw new IncludeException("rsb:includec", "Unknown attribute " + name + ".", this.element);
    }
  }

  @Override
  public void execute(RenderContext context) throws SqlException
  {
    context.begin();
    context.setTag(element.tag);
    writeInclude(this, context);
  }

  public static void writeInclude(IncludeDirective includeditem, RenderContext context) throws SqlException
  {
    OutputStream os = context.getOutputStream();
    if (os == null) return;
    String file = includeditem.fileExpression.evaluate(context);

    try
    {
      if (file == null || file.equals("")) return;

      String sn = includeditem.baseDirectory;
      // A path containing '~' is resolved as a URL path and ignores the base directory; otherwise
      // the name is resolved against the base when one is set.
      if (file.indexOf('~') != -1) // url path resolution
      {
        file = RsbUtils.resolveUrlPath(context, file);
      }
      else if (sn != null)
      {
        file = RsbUtils.resolveAgainstBase(context, sn, file);
      }
      FileLocation location = RsbUtils.resolveFileLocation(context, file);
      file = location.path;

      InputStream fis = null;
      try
      {
        fis = new RsbFileReader(context).open(file, "r", false);
        byte[] buf = new byte[1024 * 10];
        int nread = 0;
        // Reads up to 10 KB at a time and encodes each chunk separately as it is written; the loop
        // ends when read returns 0 or -1.
        while ((nread = fis.read(buf, 0, buf.length)) > 0)
        {
          os.write(Base64Encoder.encode(buf, 0, nread));
        }
      }
      finally
      {
        // Close failures are swallowed so they cannot replace an exception thrown by the read
        // loop.
        try
        {
          if (fis != null)
            fis.close();
        }
        catch (Exception fe)
        {
        }
      }
    }
    catch (Exception e)
    {
      throw new IncludeException("rsb:includec", "Could not include file " + file + ". " + ErrorFormatter.format(e), includeditem.element);
    }
  }

  /**
   * Built without an element, so writeCode writes no element line.
   */
  public IncludeDirective(String sfile, String sn) throws IncludeException
  {
    if (sfile != null)
      this.fileExpression = new Expression(sfile, null);
    this.baseDirectory = sn;
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException
  {
    if (element != null)
      writer.write(element).newLine();

    writer.write("RSBIncludecKeyWord").
           write(".Exec(").writeParam("RSBIncludecKeyWord", fileExpression, "getWorkingDirectory()").
           write(", ").writeArgs().write(")").finish();
  }

}
