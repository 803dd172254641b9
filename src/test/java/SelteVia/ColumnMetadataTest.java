package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** ColumnMetadata: a column as a row of the cache database and back. */
class ColumnMetadataTest {
  @Test
  void aColumnComesBackFromItsCacheRow() throws Exception {
    Hashtable<String, String> extra = new Hashtable<String, String>();
    extra.put("mode", "say \"x\"; y");
    AttributeType column = new AttributeType(3, "id", "p1", "d1", "people", "p", "name", "n", java.sql.Types.VARCHAR, 40, 10, 2, "STRING",
      false, true, true, false, true, true, false, "the name", "other.name", extra);
    ColumnMetadata table = new ColumnMetadata();
    CacheSession session = new CacheSession(SqliteDialect.DRIVER_CLASS_NAME, "jdbc:sqlite::memory:", null, null);
    session.open();
    StringBuilder names = new StringBuilder(), marks = new StringBuilder();
    for (ColumnDef c : table.getColumns()) {
      names.append(names.length() > 0 ? ", " : "").append(c.name);
      marks.append(marks.length() > 0 ? ", ?" : "?");
    }
    session.prepare("CREATE TABLE asys_tablecolumns (" + names + ")", false);
    session.executeUpdate();
    session.prepare("INSERT INTO asys_tablecolumns VALUES (" + marks + ")", false);
    Vector row = table.toRow(column);
    assertEquals(table.getColumns().length, row.size());
    for (Object value : row)
      session.addParameter(new TypedArgument(value instanceof Boolean ? java.sql.Types.INTEGER : java.sql.Types.VARCHAR, value));
    session.executeUpdate();
    session.prepareQuery("SELECT * FROM asys_tablecolumns");
    session.executeQuery();
    assertTrue(session.getResultSet().next());
    AttributeType back = (AttributeType) table.fromRow(session);
    assertEquals(table.toRow(column), table.toRow(back));
    session.close();
  }
}
