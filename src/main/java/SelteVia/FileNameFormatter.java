/*
 * Returns the last path element of an attribute value. java.io.File does the split, and a manual
 * separator search takes over if that throws. getInfo builds the descriptive markup using the
 * formatter's own name.
 */
package SelteVia;

import java.io.File;

public class FileNameFormatter extends BaseFormatter implements Formatter
{
  
  public FileNameFormatter()
  {
  }

  @Override
  public String getInfo()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<rsb:info title='[rss:attr | ");
    buffer.append(StringUtil2.getFormatterName(this));
    buffer.append("()]");
    buffer.append("' desc='Returns the file name from the path represented by the attribute value.'>");
      buffer.append("<ns prefix='Path'           name=\'http://www.vendor.example/formatters/path\' />");
      buffer.append("<output desc=\'The name of the file including the file extension.\'/>");
    buffer.append("</rsb:info>");
    return buffer.toString();
  }

  @Override
  public String format(String value, String[] parameters) throws SqlException
  {
    String fileName = null;
    try
    {
      // Null, empty or blank input yields an empty string before any path handling.
      if (StringUtil2.isNullOrEmpty(value) || StringUtil2.isBlank(value))
        return "";
      File javaFile = new File(value);
      fileName = javaFile.getName();
    } catch (Exception ex)
    {
      // Cut after whichever of backslash or slash comes last, so "a/b\c.txt" gives "c.txt".
      int index = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
      fileName = value;
      if (index >= 0)
        fileName = value.substring(index + 1);
      // Only on this path are "." and ".." mapped to an empty string.
      if (fileName.equals("..") || fileName.equals("."))
        return "";
    }
    return fileName;
  }

}
