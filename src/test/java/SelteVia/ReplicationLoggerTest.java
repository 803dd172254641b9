package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** ReplicationLogger: a change set's rows as SQL in <replicationlogfolder>/<timestamp>.log. */
class ReplicationLoggerTest {
  @Test
  void aCommittedChangeSetKeepsItsStatementsAndARolledBackOneNone() throws Exception {
    Path folder = Files.createTempDirectory("replication");
    SourceAdapter connection = new SourceAdapter("JDBC Provider");
    connection.setProperty("replicationlogfolder", folder.toString());
    Vector<AttributeType> columns = new Vector<AttributeType>();
    for (String[] c : new String[][] {{"id", "string"}, {"active", "boolean"}, {"born", "datetime"}})
      columns.add(SqlTypes.createColumn("", "", "t", c[0], "255", columns.size(), c[1], false, false, null, "", "", "", false, null, false, false, null, null));
    Vector<Object> row = new Vector<Object>(Arrays.asList("a'b", "true", "1990-02-03T16:05:06Z"));
    MemoryResultSet op = new MemoryResultSet(columns, new Vector<Object>(Arrays.asList(row)));
    op.next();

    ReplicationLogger logger = new ReplicationLogger(connection);
    logger.beginChangeSet("1", true);
    logger.fireInsertOrUpdate("t", op);
    logger.fireDelete("t", op);
    logger.endChangeSet("1", true);
    File[] logs = folder.toFile().listFiles();
    assertEquals(1, logs.length);
    assertTrue(logs[0].getName().endsWith(".log"), logs[0].getName());
    assertEquals(Arrays.asList("INSERT OR REPLACE INTO [t] (id,active,born) VALUES ('a' || x'27' || 'b',1,'1990-02-03 16:05:06');", "DELETE FROM [t] WHERE id='a' || x'27' || 'b';"),
      Files.readAllLines(logs[0].toPath()));

    Thread.sleep(5);
    logger.beginChangeSet("2", true);
    logger.fireInsertOrUpdate("t", op);
    logger.endChangeSet("2", false);
    assertEquals(1, folder.toFile().listFiles().length);
  }
}
