package SelteVia;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE [IF NOT EXISTS] t (column type[(size[, scale])] [IDENTITY[(seed, step)]]
 * [PRIMARY KEY] [NOT NULL | NULL], ... [, PRIMARY KEY (columns)]).
 */
public class CreateTableSpec extends CacheTable {
  private final List<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();
  private boolean ifNotExists;

  private CreateTableSpec(ConnectionContext context) {
    super(context);
  }

  public CreateTableSpec(SqlTokenizer tokens, ConnectionContext context) throws Exception {
    super(context);
    tokens.expect("CREATE");
    tokens.expect("TABLE");
    if (tokens.skipOptional("IF")) {
      tokens.expect("NOT");
      tokens.expect("EXISTS");
      ifNotExists = true;
    }
    String[] name = SqlParser.readQualifiedName(tokens);
    this.name = name[2];
    this.tables.add(new TableRef(name[0], name[1], name[2]));
    tokens.expect("(");
    do {
      if (tokens.skipOptional("PRIMARY")) {
        tokens.expect("KEY");
        tokens.expect("(");
        do {
          String key = tokens.nextToken();
          for (ColumnDefinition column : definitions)
            if (column.getIdentifier().equalsIgnoreCase(key))
              column.primaryKey = true;
        } while (tokens.skipOptional(","));
        tokens.expect(")");
        continue;
      }
      String column = SqlParser.readQualifiedName(tokens)[2];
      String typeName = tokens.nextToken();
      int size = 0;
      if (tokens.skipOptional("(")) {
        size = Integer.parseInt(tokens.nextToken());
        if (tokens.skipOptional(","))
          tokens.next();
        tokens.expect(")");
      }
      ColumnDefinition definition = new ColumnDefinition(column, java.sql.Types.OTHER, size);
      definition.typeName = typeName;
      while (!tokens.isNext(",") && !tokens.isNext(")") && !tokens.atEnd()) {
        if (tokens.skipOptional("IDENTITY")) {
          definition.identity = "IDENTITY";
          if (tokens.skipOptional("(")) {
            while (!tokens.skipOptional(")"))
              tokens.next();
          }
        } else if (tokens.skipOptional("PRIMARY")) {
          tokens.expect("KEY");
          definition.primaryKey = true;
        } else {
          tokens.next();
        }
      }
      definitions.add(definition);
      this.columns.add(new ColumnRef(null, column, null, null));
    } while (tokens.skipOptional(","));
    tokens.expect(")");
    SqlParser.finishStatement(this, tokens);
  }

  public List<ColumnDefinition> getColumnDefinitions() {
    return definitions;
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object clone() {
    CreateTableSpec copy = new CreateTableSpec(context);
    copy.copyFrom((CacheTable) this);
    copy.definitions.addAll(definitions);
    copy.ifNotExists = ifNotExists;
    return copy;
  }
}
