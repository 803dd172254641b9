/*
 * Action that serializes the item built from the operation context into a UTF-8 file at the path
 * given by the file input. It refuses to replace an existing file when overwrite is false.
 * getDescription declares the inputs and the output as markup.
 */
package SelteVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ItemFileWriter implements ActionInterface
{
  @Override
  public String getDescription()
  {
    return "<rsb:info desc='Reads an rsb item from a file.'>" + 
              "<ns prefix='rsb' name='http://ns.example/ns?RsbOps/v2/'/>" + 
              "<input name=file desc='The path of the file to write the item to.' required='true'/>" + 
              "<input name=overwrite desc='Determines whether to overwrite the file if exists.' def='true' />" + 
              "<input name=format desc='The format of the file to output.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>" + 
              "<input name=prefix desc='The prefix used to filter the attributes.' def='*'/>" + 
              "<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/>" + 
              "<output name=file desc='The path of the file.'/>" + 
           "</rsb:info>";
  }

  @Override
  public void execute(OperationContext ctx) throws SqlException
  {
    String path = ctx.getInput("file");
    if (RsbUtils.isEmpty(path))
      throw new SqlException("rsb:read", "The file name cannot be null.");
    boolean overwrite = ValueParser.parseBooleanValue(ctx.getInput("overwrite"));

    File xfile = new File(path);
    // The existence check runs before opening. The stream opens with append false, so an allowed
    // overwrite replaces the file's whole content.
    if ((xfile.exists()) && (!overwrite))
      throw new SqlException("rsb:write", "File exists and overwrite is set to false.");

    ItemSerializer item = ItemSerializer.fromContext(ctx);
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    try {
      fos = new FileOutputStream(path, false);
      osw = new OutputStreamWriter(fos, "UTF-8");
      // The serializer writes through the UTF-8 writer, and flush pushes its buffered characters
      // to the file before the streams close.
      item.write(osw);
      osw.flush();
    }
    catch (Exception le) {
      // Any failure while opening or writing, including a serialization error, becomes this one
      // SqlException; the cause is not attached.
      throw new SqlException("rsb:read", "Unable to open the file.");
    } finally {
      // Closing the writer also closes the stream beneath it, so the second close has nothing left
      // to do; errors during close are ignored.
      try
      {
        if (osw != null) osw.close();
        if (fos != null) fos.close(); 
      }
      catch (Exception localException1) {
      }
    }
  }
}
