package SelteVia;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes items as a document: a header, one table per item, a footer. fromContext gives the XML
 * form of an operation's input item, which write puts out.
 */
public interface ItemSerializer {
  String header(Column item, String[] filter) throws SqlException;

  String table(Column item) throws SqlException;

  String footer() throws SqlException;

  String info();

  /** Writes the document of the serializer's item (a header and footer when it has none). */
  default void write(Writer out) throws IOException, SqlException {
    out.write(header(null, null) + footer());
  }

  /** The XML serializer of an operation's input item. */
  static ItemSerializer fromContext(OperationContext context) {
    final ResultRow item = context.getInput();
    return new ItemSerializer() {
      public String header(Column row, String[] filter) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><item>";
      }

      public String table(Column row) {
        StringBuffer xml = new StringBuffer();
        String[] names = row.getNames();
        for (int i = 0; i < names.length; i++) {
          java.util.Vector values = ((ResultRow)row).getItems().getValues(names[i], false);
          for (int k = 0; values != null && k < values.size(); k++)
            xml.append("<attr name=\"").append(StringUtil2.escapeXml(names[i])).append("\">")
                .append(StringUtil2.escapeXml((String)values.elementAt(k))).append("</attr>");
        }
        return xml.toString();
      }

      public String footer() {
        return "</item>";
      }

      public String info() {
        return "<rsb:info title='item xml' desc='Writes an item as XML.'/>";
      }

      public void write(Writer out) throws IOException, SqlException {
        out.write(header(item, null) + table(item) + footer());
      }
    };
  }
}
