package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The query cache on SQLite: rows and asys_* metadata written by QueryCache, read back with a plain SQLite connection. */
class QueryCacheTest {
  static final AttributeType ID = SqlTypes.createColumn("p1", "d1", "people", "id", "0", 1, "INTEGER", true, false, "false", null, null, "0",
    false, null, false, false, null, null);
  static final AttributeType NAME = SqlTypes.createColumn("p1", "d1", "people", "name", "100", 2, "STRING", false, false, "true", null, null,
    "0", false, null, false, false, null, null);
  static final AttributeType[] COLUMNS = {ID, NAME};

  static String newDatabase() throws Exception {
    File file = Files.createTempFile("cache", ".db").toFile();
    file.deleteOnExit();
    return "jdbc:sqlite:" + file.getPath();
  }

  static AbstractCursor rows(AttributeType[] columns, Object[]... rows) {
    AbstractCursor cursor = new AbstractCursor(null, null, columns) {
    };
    cursor.setRows(new ArrayList<Object[]>(Arrays.asList(rows)));
    return cursor;
  }

  static AbstractResource select(String sql, AttributeType[] columns) throws Exception {
    AbstractResource statement = QueryHandle.parse(sql).getResource();
    for (int i = 0; i < columns.length; i++)
      statement.getFields().get(i).setMetadata(new ColumnMetadata2(columns[i]));
    return statement;
  }

  static List<String> query(String url, String sql) throws Exception {
    List<String> result = new ArrayList<String>();
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        result.add(row.toString());
      }
    }
    return result;
  }

  @Test
  void storesRowsAndMetadataReadBackBySqlite() throws Exception {
    String url = newDatabase();
    QueryCache cache = new QueryCache("org.sqlite.JDBC", url);
    cache.cache("people", select("SELECT id, name FROM [people]", COLUMNS), COLUMNS, true, false, null);
    AbstractCursor cursor = rows(COLUMNS, new Object[] {1L, "Ann"}, new Object[] {2L, "Bob"}, new Object[] {2L, "Bea"});
    while (cursor.next())
      cache.save(cursor);
    cache.close(true);

    cache.createSystemTables();
    cache.cacheTableMetadata("p1", "d1", "people", false, new ColumnCollection(COLUMNS));
    cache.cacheProcedureMetadata("p1", "d1", "RefreshPeople", new ProcedureParameterCollection(new ProcedureParameterInfo[] {
      SqlTypes.createParameter("p1", "d1", "RefreshPeople", "since", "IN", "TIMESTAMP", null, null, null, 1)}));

    assertEquals(Arrays.asList("1|Ann", "2|Bea"), query(url, "SELECT id, name FROM people ORDER BY id"));
    assertEquals(Arrays.asList("CREATE TABLE [people] ([id] bigint, [name] nvarchar(100), PRIMARY KEY ([id]))"),
      query(url, "SELECT sql FROM sqlite_master WHERE name = 'people'"));
    assertEquals(Arrays.asList("people|people|TABLE|p1|d1"), query(url, "SELECT * FROM asys_tables"));
    assertEquals(Arrays.asList("people.id|people|id|1|0|bigint", "people.name|people|name|2|1|varchar"),
      query(url, "SELECT Id, TableName, ColumnName, Ordinal, IsNullable, DataType FROM asys_tablecolumns ORDER BY Ordinal"));
    assertEquals(Arrays.asList("pk_people_id|people|pk_people_id|PRIMARY KEY"), query(url, "SELECT * FROM asys_constraints"));
    assertEquals(Arrays.asList("pk_people_id|pk_people_id|people.id"), query(url, "SELECT * FROM asys_constraintcolumns"));
    assertEquals(Arrays.asList("RefreshPeople|p1|d1|RefreshPeople|PROCEDURE"), query(url, "SELECT * FROM asys_procedures"));
    assertEquals(Arrays.asList("RefreshPeople.since|RefreshPeople|since|1|IN|TIMESTAMP|0"), query(url, "SELECT * FROM asys_procedureparameters"));
    assertTrue(cache.isSystemTablesPresent());
  }

  @Test
  void missingSettingsFailWithTheDriversMessage() {
    Exception e = assertThrows(CacheException.class, () -> new QueryCache("", "jdbc:sqlite:x.db"));
    assertEquals("No driver for the cache database was configured. Set this with the CacheDriver property.", e.getMessage());
    e = assertThrows(CacheException.class, () -> new QueryCache("org.sqlite.JDBC", null));
    assertEquals("The connection string to the cache was not configured. Set this with the CacheConnection property.", e.getMessage());
    assertThrows(ClassNotFoundException.class, () -> new QueryCache("org.example.NoDriver", "jdbc:sqlite:x.db"));
  }

  @Test
  void writesOnlyInsideACacheSessionAndRolledBackUnlessCommitted() throws Exception {
    String url = newDatabase();
    QueryCache cache = new QueryCache("org.sqlite.JDBC", url);
    AbstractCursor cursor = rows(COLUMNS, new Object[] {1L, "Ann"});
    cursor.next();
    Exception e = assertThrows(CacheException.class, () -> cache.insert(cursor));
    assertEquals("Can only modify cache while in a changeset that is active", e.getMessage());

    cache.cache("people", select("SELECT id, name FROM [people]", COLUMNS), COLUMNS, true, false, null);
    e = assertThrows(CacheException.class, () -> cache.cache("people", null, COLUMNS, true, false, null));
    assertEquals("Cannot cache until the previous caching operation has completed.", e.getMessage());
    cache.insert(cursor);
    cache.close(false);
    assertEquals(Arrays.asList(), query(url, "SELECT id FROM people"));
  }

  @Test
  void changedSchemaAddsColumnsOnlyWhenAllowed() throws Exception {
    String url = newDatabase();
    QueryCache cache = new QueryCache("org.sqlite.JDBC", url);
    cache.cache("people", select("SELECT id, name FROM [people]", COLUMNS), COLUMNS, true, true, null);
    cache.close(true);

    AttributeType city = SqlTypes.createColumn("p1", "d1", "people", "city", "50", 3, "STRING", false, false, "true", null, null, "0", false,
      null, false, false, null, null);
    AttributeType[] wider = {ID, NAME, city};
    Exception e = assertThrows(CacheException.class, () -> cache.cache("people", select("SELECT id, name, city FROM [people]", wider), wider,
      false, true, null));
    assertEquals("Unable to alter the table schema. Error: Unable to cache data. The table schema has been modified.", e.getMessage());
    cache.close(false);

    cache.cache("people", select("SELECT id, name, city FROM [people]", wider), wider, true, true, null);
    AbstractCursor cursor = rows(wider, new Object[] {7L, "Cy", "Oslo"});
    cursor.next();
    cache.save(cursor);
    cache.close(true);
    assertEquals(Arrays.asList("7|Cy|Oslo"), query(url, "SELECT id, name, city FROM people"));
  }

  @Test
  void aTableCachedAgainAfterItsDropGetsItsNewColumns() throws Exception {
    String url = newDatabase();
    QueryCache cache = new QueryCache("org.sqlite.JDBC", url);
    cache.cache("people", select("SELECT id, name FROM [people]", COLUMNS), COLUMNS, true, false, null);
    cache.close(true);
    cache.dropTable("people");
    AttributeType city = SqlTypes.createColumn("p1", "d1", "people", "city", "50", 2, "STRING", false, false, "true", null, null, "0", false,
      null, false, false, null, null);
    AttributeType[] columns = {ID, city};
    cache.cache("people", select("SELECT id, city FROM [people]", columns), columns, true, false, null);
    AbstractCursor cursor = rows(columns, new Object[] {7L, "Oslo"});
    cursor.next();
    cache.save(cursor);
    cache.close(true);
    assertEquals(Arrays.asList("7|Oslo"), query(url, "SELECT id, city FROM people"));
  }
}
