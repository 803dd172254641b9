package stubs.bigquery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for Google BigQuery REST v2 (tests and by-hand runs only): the projects,
 * datasets, tables, rows and jobs it serves. Rows live in an embedded H2 database, one H2 schema
 * per dataset named "project:dataset"; query text runs on H2 after its table names and quoting are
 * translated. RECORD and REPEATED columns are kept as their f/v JSON text.
 */
final class BigQueryStore {
  static final String TOO_LARGE = "Response too large to return. Consider setting allowLargeResults to true in your job configuration. For more information, see https://cloud.google.com/bigquery/troubleshooting-errors";
  private static final AtomicInteger DATABASES = new AtomicInteger();

  /** An error answered in Google's error body. */
  static final class ApiError extends RuntimeException {
    final int code;
    final String reason;

    ApiError(int code, String reason, String message) {
      super(message);
      this.code = code;
      this.reason = reason;
    }
  }

  static ApiError notFound(String what) {
    return new ApiError(404, "notFound", "Not found: " + what);
  }

  static ApiError invalid(String message) {
    return new ApiError(400, "invalid", message);
  }

  record Field(String name, String type, String mode, String description, List<Field> fields) {
    boolean keptAsJson() {
      return "RECORD".equals(type) || "REPEATED".equals(mode);
    }

    Map<String, Object> toJson() {
      List<Object> sub = null;
      if (fields != null) {
        sub = new ArrayList<>();
        for (Field f : fields)
          sub.add(f.toJson());
      }
      return Json.object("name", name, "type", type, "mode", mode, "description", description, "fields", sub);
    }

    static List<Field> listFromJson(Object json) {
      List<Field> list = new ArrayList<>();
      if (json instanceof List<?> items) {
        for (Object item : items) {
          String type = Json.text(item, "type");
          type = type == null ? "STRING" : type.toUpperCase();
          if (!type.matches("STRING|INTEGER|FLOAT|BOOLEAN|TIMESTAMP|RECORD"))
            throw invalid("Invalid field type: " + type + ".");
          String mode = Json.text(item, "mode");
          List<Field> sub = "RECORD".equals(type) ? listFromJson(Json.get(item, "fields")) : null;
          list.add(new Field(Json.text(item, "name"), type, mode == null ? "NULLABLE" : mode.toUpperCase(), Json.text(item, "description"), sub));
        }
      }
      return list;
    }
  }

  static final class Dataset {
    final String project, id;
    final long creationTime = System.currentTimeMillis();
    String description, friendlyName;
    Long defaultTableExpirationMs;
    final TreeMap<String, Table> tables = new TreeMap<>();

    Dataset(String project, String id) {
      this.project = project;
      this.id = id;
    }
  }

  static final class Table {
    final String project, dataset, id;
    final long creationTime = System.currentTimeMillis();
    long lastModifiedTime = creationTime;
    List<Field> fields;
    String friendlyName, description;
    Long expirationTime;

    Table(String project, String dataset, String id, List<Field> fields) {
      this.project = project;
      this.dataset = dataset;
      this.id = id;
      this.fields = fields;
    }

    String h2Name() {
      return quote(project + ":" + dataset) + "." + quote(id);
    }
  }

  static final class Job {
    final String project, id;
    final Object configuration;
    final long creationTime = System.currentTimeMillis();
    long endTime;
    ApiError error;
    List<Field> fields = new ArrayList<>();
    final List<String> rows = new ArrayList<>();

    Job(String project, String id, Object configuration) {
      this.project = project;
      this.id = id;
      this.configuration = configuration;
    }
  }

  private final Connection h2;
  final TreeMap<String, TreeMap<String, Dataset>> projects = new TreeMap<>();
  final Map<String, Job> jobs = new HashMap<>();

  BigQueryStore() throws SQLException {
    h2 = DriverManager.getConnection("jdbc:h2:mem:bigquery" + DATABASES.incrementAndGet() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;TIME ZONE=UTC");
  }

  void close() throws SQLException {
    h2.close();
  }

  static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  private void sql(String text) {
    try (Statement st = h2.createStatement()) {
      st.execute(text);
    } catch (SQLException e) {
      throw new ApiError(500, "backendError", e.getMessage());
    }
  }

  TreeMap<String, Dataset> project(String project) {
    TreeMap<String, Dataset> datasets = projects.get(project);
    if (datasets == null)
      throw notFound("Project " + project);
    return datasets;
  }

  Dataset dataset(String project, String dataset) {
    Dataset found = projects.getOrDefault(project, new TreeMap<>()).get(dataset);
    if (found == null)
      throw notFound("Dataset " + project + ":" + dataset);
    return found;
  }

  Dataset createDataset(String project, String dataset) {
    if (dataset == null || !dataset.matches("[A-Za-z0-9_]+"))
      throw invalid("Invalid dataset ID \"" + dataset + "\". Dataset IDs must be alphanumeric (plus underscores) and must be at most 1024 characters long.");
    TreeMap<String, Dataset> datasets = projects.computeIfAbsent(project, p -> new TreeMap<>());
    if (datasets.containsKey(dataset))
      throw new ApiError(409, "duplicate", "Already Exists: Dataset " + project + ":" + dataset);
    sql("CREATE SCHEMA " + quote(project + ":" + dataset));
    Dataset created = new Dataset(project, dataset);
    datasets.put(dataset, created);
    return created;
  }

  /** The table, or null; a table past its expirationTime is deleted first, as Google does. */
  Table findTable(String project, String dataset, String table) {
    Table found = dataset(project, dataset).tables.get(table);
    if (found != null && found.expirationTime != null && found.expirationTime <= System.currentTimeMillis()) {
      deleteTable(found);
      found = null;
    }
    return found;
  }

  Table table(String project, String dataset, String table) {
    Table found = findTable(project, dataset, table);
    if (found == null)
      throw notFound("Table " + project + ":" + dataset + "." + table);
    return found;
  }

  Table createTable(String project, String dataset, String table, List<Field> fields) {
    Dataset ds = dataset(project, dataset);
    if (findTable(project, dataset, table) != null)
      throw new ApiError(409, "duplicate", "Already Exists: Table " + project + ":" + dataset + "." + table);
    if (table == null || !table.matches("[A-Za-z0-9_]+"))
      throw invalid("Invalid table ID \"" + table + "\".");
    Table created = new Table(project, dataset, table, fields);
    StringBuilder ddl = new StringBuilder("CREATE TABLE " + created.h2Name() + " (");
    for (int i = 0; i < fields.size(); i++) {
      Field f = fields.get(i);
      String type = f.keptAsJson() ? "CHARACTER VARYING" : switch (f.type()) {
        case "INTEGER" -> "BIGINT";
        case "FLOAT" -> "DOUBLE PRECISION";
        case "BOOLEAN" -> "BOOLEAN";
        case "TIMESTAMP" -> "TIMESTAMP WITH TIME ZONE";
        default -> "CHARACTER VARYING";
      };
      ddl.append(i > 0 ? ", " : "").append(quote(f.name())).append(' ').append(type).append("REQUIRED".equals(f.mode()) ? " NOT NULL" : "");
    }
    sql(ddl.append(")").toString());
    if (ds.defaultTableExpirationMs != null)
      created.expirationTime = created.creationTime + ds.defaultTableExpirationMs;
    ds.tables.put(table, created);
    return created;
  }

  void deleteTable(Table table) {
    sql("DROP TABLE " + table.h2Name());
    projects.get(table.project).get(table.dataset).tables.remove(table.id);
  }

  long count(Table table) {
    try (Statement st = h2.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table.h2Name())) {
      rs.next();
      return rs.getLong(1);
    } catch (SQLException e) {
      throw new ApiError(500, "backendError", e.getMessage());
    }
  }

  /** Rows of a table in the order they were inserted, rendered in Google's f/v shape. */
  List<String> rows(Table table, long offset, long max) {
    List<String> rows = new ArrayList<>();
    try (PreparedStatement ps = h2.prepareStatement("SELECT * FROM " + table.h2Name() + " ORDER BY _ROWID_ LIMIT ? OFFSET ?")) {
      ps.setLong(1, max);
      ps.setLong(2, offset);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next())
          rows.add(render(table.fields, read(rs, table.fields)));
      }
    } catch (SQLException e) {
      throw new ApiError(500, "backendError", e.getMessage());
    }
    return rows;
  }

  /**
   * insertAll: each row's "json" object is checked against the schema. Rows with errors are
   * reported by index; unless skipInvalidRows, one bad row stops the whole request and the good
   * rows are reported "stopped", as Google does.
   */
  List<Object> insertAll(Table table, List<?> rows, boolean skipInvalidRows, boolean ignoreUnknownValues) {
    List<Object> insertErrors = new ArrayList<>();
    List<Object[]> good = new ArrayList<>();
    List<Integer> goodIndex = new ArrayList<>();
    for (int index = 0; index < rows.size(); index++) {
      Object json = Json.get(rows.get(index), "json");
      List<Object> errors = new ArrayList<>();
      Object[] values = new Object[table.fields.size()];
      if (json instanceof Map<?, ?> map) {
        for (Object key : map.keySet())
          if (!ignoreUnknownValues && field(table.fields, key.toString()) == null)
            errors.add(rowError("invalid", key.toString(), "no such field."));
        for (int i = 0; i < values.length; i++) {
          Field f = table.fields.get(i);
          Object value = valueOf(map, f.name());
          try {
            if (value == null && "REQUIRED".equals(f.mode()))
              throw new IllegalArgumentException("Missing required field: " + f.name() + ".");
            values[i] = f.keptAsJson() ? Json.write(fv(f, value, false)) : typed(f.type(), value);
          } catch (IllegalArgumentException e) {
            errors.add(rowError("invalid", f.name(), e.getMessage()));
          }
        }
      } else {
        errors.add(rowError("invalid", "", "Row is not a JSON object."));
      }
      if (errors.isEmpty()) {
        good.add(values);
        goodIndex.add(index);
      } else {
        insertErrors.add(Json.object("index", index, "errors", errors));
      }
    }
    if (!insertErrors.isEmpty() && !skipInvalidRows) {
      for (int index : goodIndex)
        insertErrors.add(Json.object("index", index, "errors", List.of(rowError("stopped", "", ""))));
      insertErrors.sort((a, b) -> Integer.compare((Integer) Json.get(a, "index"), (Integer) Json.get(b, "index")));
      return insertErrors;
    }
    insert(table, good);
    return insertErrors;
  }

  private static Map<String, Object> rowError(String reason, String location, String message) {
    return Json.object("reason", reason, "location", location, "debugInfo", "", "message", message);
  }

  private void insert(Table table, List<Object[]> rows) {
    StringBuilder sql = new StringBuilder("INSERT INTO " + table.h2Name() + " VALUES (");
    for (int i = 0; i < table.fields.size(); i++)
      sql.append(i > 0 ? ", ?" : "?");
    try (PreparedStatement ps = h2.prepareStatement(sql.append(")").toString())) {
      for (Object[] row : rows) {
        for (int i = 0; i < row.length; i++)
          ps.setObject(i + 1, row[i]);
        ps.addBatch();
      }
      ps.executeBatch();
    } catch (SQLException e) {
      throw new ApiError(500, "backendError", e.getMessage());
    }
    table.lastModifiedTime = System.currentTimeMillis();
  }

  private static Field field(List<Field> fields, String name) {
    for (Field f : fields)
      if (f.name().equalsIgnoreCase(name))
        return f;
    return null;
  }

  private static Object valueOf(Map<?, ?> map, String name) {
    for (Map.Entry<?, ?> e : map.entrySet())
      if (e.getKey().toString().equalsIgnoreCase(name))
        return e.getValue();
    return null;
  }

  /** A JSON value as the Java value H2 keeps for a column of the given type. */
  static Object typed(String type, Object json) {
    if (json == null)
      return null;
    String s = json.toString().trim();
    try {
      if (json instanceof Map || json instanceof List)
        throw new IllegalArgumentException();
      switch (type) {
        case "INTEGER":
          return json instanceof Double d && d == Math.rint(d) ? (Object) d.longValue() : (Object) Long.parseLong(s);
        case "FLOAT":
          return Double.parseDouble(s);
        case "BOOLEAN":
          if (s.equalsIgnoreCase("true") || s.equals("1"))
            return true;
          if (s.equalsIgnoreCase("false") || s.equals("0"))
            return false;
          throw new IllegalArgumentException();
        case "TIMESTAMP":
          if (s.matches("-?[0-9]+(\\.[0-9]*)?([eE][-+]?[0-9]+)?"))
            return OffsetDateTime.ofInstant(Instant.ofEpochSecond(0, Math.round(Double.parseDouble(s) * 1e6) * 1000), ZoneOffset.UTC);
          String t = s.replaceFirst("\\s*UTC$", "").replaceFirst("^(\\d{4}-\\d\\d-\\d\\d) ", "$1T").replaceFirst("([-+]\\d\\d)(\\d\\d)$", "$1:$2");
          t = t.length() == 10 ? t + "T00:00:00" : t;
          t = t.matches(".*([zZ]|[-+]\\d\\d:\\d\\d)$") ? t : t + "Z";
          return OffsetDateTime.parse(t).withOffsetSameInstant(ZoneOffset.UTC);
        default:
          return json.toString();
      }
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("Cannot convert value to " + type.toLowerCase() + " (bad value):" + s);
    }
  }

  /** A Java value of a column as Google's f/v text: TIMESTAMP as epoch seconds, e.g. "1.4567892E9". */
  static String text(String type, Object value) {
    if (value == null)
      return null;
    if (value instanceof OffsetDateTime t) {
      Instant instant = t.toInstant();
      return Double.toString(instant.getEpochSecond() + instant.getNano() / 1e9);
    }
    return value.toString();
  }

  private static Map<String, Object> cell(Object value) {
    Map<String, Object> cell = new LinkedHashMap<>();
    cell.put("v", value);
    return cell;
  }

  /** A JSON value in Google's f/v shape for a field: RECORD as {"f":[...]}, REPEATED as [{"v":..}]. */
  static Object fv(Field f, Object json, boolean element) {
    if (json instanceof String s && (f.keptAsJson() && !element || "RECORD".equals(f.type())) && s.trim().matches("(?s)[\\[{].*"))
      json = Json.parse(s);
    if (!element && "REPEATED".equals(f.mode())) {
      List<Object> list = new ArrayList<>();
      if (json != null && !(json instanceof List))
        throw new IllegalArgumentException("Expected an array for repeated field " + f.name() + ".");
      if (json != null)
        for (Object element2 : (List<?>) json)
          list.add(cell(fv(f, element2, true)));
      return list;
    }
    if (json == null)
      return null;
    if ("RECORD".equals(f.type())) {
      if (!(json instanceof Map<?, ?> map))
        throw new IllegalArgumentException("This field is not a record.");
      for (Object key : map.keySet())
        if (field(f.fields(), key.toString()) == null)
          throw new IllegalArgumentException("no such field: " + key + ".");
      List<Object> cells = new ArrayList<>();
      for (Field sub : f.fields())
        cells.add(cell(fv(sub, valueOf(map, sub.name()), false)));
      return Json.object("f", cells);
    }
    return text(f.type(), typed(f.type(), json));
  }

  private static Object[] read(ResultSet rs, List<Field> fields) throws SQLException {
    Object[] values = new Object[fields.size()];
    for (int i = 0; i < values.length; i++) {
      Field f = fields.get(i);
      Class<?> type = f.keptAsJson() ? String.class : switch (f.type()) {
        case "INTEGER" -> Long.class;
        case "FLOAT" -> Double.class;
        case "BOOLEAN" -> Boolean.class;
        case "TIMESTAMP" -> OffsetDateTime.class;
        default -> String.class;
      };
      values[i] = rs.getObject(i + 1, type);
    }
    return values;
  }

  private static String render(List<Field> fields, Object[] values) {
    List<Object> cells = new ArrayList<>();
    for (int i = 0; i < values.length; i++) {
      Field f = fields.get(i);
      if (!f.keptAsJson())
        cells.add(cell(text(f.type(), values[i])));
      else
        cells.add(cell(values[i] == null ? ("REPEATED".equals(f.mode()) ? List.of() : null) : new Json.Raw((String) values[i])));
    }
    return Json.write(Json.object("f", cells));
  }

  /**
   * Runs a query job (jobs.query or jobs.insert) to completion. Errors of the query itself are
   * thrown; the caller decides whether they end the call or go into the job's status.
   */
  Job query(String project, String jobId, Object configuration, boolean dryRun) {
    Object config = Json.get(configuration, "query");
    if (jobId == null)
      jobId = "job_" + UUID.randomUUID().toString().replace("-", "");
    if (jobs.containsKey(project + ":" + jobId))
      throw new ApiError(409, "duplicate", "Already Exists: Job " + project + ":" + jobId);
    Job job = new Job(project, jobId, configuration);
    String query = Json.text(config, "query");
    if (query == null || query.isBlank())
      throw invalid("Required parameter is missing");
    String defaultDataset = Json.text(config, "defaultDataset", "datasetId");
    String defaultProject = Json.text(config, "defaultDataset", "projectId");
    defaultProject = defaultProject == null || defaultProject.isEmpty() ? project : defaultProject;
    String schema = "PUBLIC";
    if (defaultDataset != null && !defaultDataset.isEmpty())
      schema = quote(dataset(defaultProject, defaultDataset).project + ":" + defaultDataset);
    List<Object[]> values = new ArrayList<>();
    String sql = translate(query, project);
    try (Statement st = h2.createStatement()) {
      st.execute("SET SCHEMA " + schema);
      if (dryRun) {
        h2.prepareStatement(sql).close();
        return job;
      }
      if (st.execute(sql)) {
        try (ResultSet rs = st.getResultSet()) {
          job.fields = fields(rs.getMetaData());
          while (rs.next())
            values.add(read(rs, job.fields));
        }
      }
    } catch (SQLException e) {
      String message = e.getMessage().replaceFirst("(?s);? ?SQL statement:.*", "").trim();
      if (e.getErrorCode() >= 42102 && e.getErrorCode() <= 42104) {
        String name = message.replaceFirst("(?s)^[^\"]*\"([^\"]*)\".*", "$1");
        Matcher dataset = Pattern.compile("\"([^\"]*:[^\"]*)\"\\.\"" + Pattern.quote(name) + "\"").matcher(sql);
        throw notFound("Table " + (dataset.find() ? dataset.group(1) + "." : defaultDataset == null ? "" : defaultProject + ":" + defaultDataset + ".") + name);
      }
      throw new ApiError(400, "invalidQuery", message);
    }
    for (Object[] row : values)
      job.rows.add(render(job.fields, row));
    if (BigQueryStandIn.maxResponseRows > 0 && job.rows.size() > BigQueryStandIn.maxResponseRows && !Boolean.TRUE.equals(Json.get(config, "allowLargeResults")))
      throw new ApiError(403, "responseTooLarge", TOO_LARGE);
    Object destination = Json.get(config, "destinationTable");
    if (destination != null)
      writeDestination(destination, config, job.fields, values);
    job.endTime = System.currentTimeMillis();
    return job;
  }

  private void writeDestination(Object destination, Object config, List<Field> fields, List<Object[]> values) {
    String project = Json.text(destination, "projectId"), dataset = Json.text(destination, "datasetId"), id = Json.text(destination, "tableId");
    String write = String.valueOf(Json.text(config, "writeDisposition"));
    Table table = findTable(project, dataset, id);
    if (table != null && write.equals("WRITE_TRUNCATE")) {
      deleteTable(table);
      table = null;
    }
    if (table == null) {
      if ("CREATE_NEVER".equals(Json.text(config, "createDisposition")))
        throw notFound("Table " + project + ":" + dataset + "." + id);
      table = createTable(project, dataset, id, fields);
    } else if (!write.equals("WRITE_APPEND") && count(table) > 0) {
      throw new ApiError(409, "duplicate", "Already Exists: Table " + project + ":" + dataset + "." + id);
    }
    insert(table, values);
  }

  /**
   * Result columns: a column read straight from a table keeps that table's field; others go by SQL
   * type, and an expression without a name is called f0_, f1_..., as Google does.
   */
  private List<Field> fields(ResultSetMetaData md) throws SQLException {
    List<Field> fields = new ArrayList<>();
    int unnamed = 0;
    for (int i = 1; i <= md.getColumnCount(); i++) {
      String label = md.getColumnLabel(i);
      if (!label.matches("[A-Za-z_][A-Za-z0-9_]*"))
        label = "f" + unnamed++ + "_";
      String[] schema = md.getSchemaName(i) == null ? new String[0] : md.getSchemaName(i).split(":", 2);
      Table table = schema.length == 2 && projects.containsKey(schema[0]) && projects.get(schema[0]).containsKey(schema[1])
          ? projects.get(schema[0]).get(schema[1]).tables.get(md.getTableName(i)) : null;
      Field origin = table == null ? null : field(table.fields, md.getColumnName(i));
      if (origin != null) {
        fields.add(new Field(label, origin.type(), origin.mode(), null, origin.fields()));
        continue;
      }
      String type = switch (md.getColumnType(i)) {
        case Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT -> "INTEGER";
        case Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC -> "FLOAT";
        case Types.BOOLEAN, Types.BIT -> "BOOLEAN";
        case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE, Types.DATE -> "TIMESTAMP";
        default -> "STRING";
      };
      fields.add(new Field(label, type, "NULLABLE", null, null));
    }
    return fields;
  }

  /**
   * Translates only names and quoting: [project:dataset.table], `project.dataset.table`,
   * [dataset.table] and a bare dataset.table become H2's "project:dataset"."table"; other
   * [names] and `names` become "names"; "strings" become 'strings'.
   */
  String translate(String query, String project) {
    StringBuilder out = new StringBuilder();
    int i = 0, n = query.length();
    while (i < n) {
      char c = query.charAt(i);
      if (c == '\'' || c == '"') {
        StringBuilder literal = new StringBuilder();
        int j = i + 1;
        while (j < n && (query.charAt(j) != c || j + 1 < n && query.charAt(j + 1) == c)) {
          char d = query.charAt(j);
          if (d == '\\' && j + 1 < n) {
            d = query.charAt(j + 1);
            literal.append(d == 'n' ? '\n' : d == 't' ? '\t' : d);
            j += 2;
          } else {
            literal.append(d);
            j += d == c ? 2 : 1;
          }
        }
        out.append('\'').append(literal.toString().replace("'", "''")).append('\'');
        i = j + 1;
      } else if (c == '[' || c == '`' || Character.isLetter(c) || c == '_') {
        // a dotted chain of [names], `names` and bare words, e.g. [d1].[t1] or d1.t1
        StringBuilder chain = new StringBuilder();
        boolean quoted = false;
        int j = i;
        while (true) {
          char d = query.charAt(j);
          if (d == '[' || d == '`') {
            int k = query.indexOf(d == '[' ? ']' : '`', j + 1);
            k = k < 0 ? n : k;
            chain.append(query, j + 1, k);
            j = k + 1;
            quoted = true;
          } else {
            int k = j;
            while (k < n && (Character.isLetterOrDigit(query.charAt(k)) || query.charAt(k) == '_'))
              k++;
            chain.append(query, j, k);
            j = k;
          }
          if (j + 1 >= n || query.charAt(j) != '.' || !(Character.isLetter(query.charAt(j + 1)) || "[`_".indexOf(query.charAt(j + 1)) >= 0))
            break;
          chain.append('.');
          j++;
        }
        out.append(name(chain.toString(), project, quoted));
        i = j;
      } else if (c == '-' && i + 1 < n && query.charAt(i + 1) == '-') {
        int j = query.indexOf('\n', i);
        j = j < 0 ? n : j;
        out.append(query, i, j);
        i = j;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  private String name(String name, String project, boolean quoted) {
    String[] parts = name.split("\\.");
    if (name.contains(":")) {
      String[] split = name.split(":", 2);
      String[] rest = split[1].split("\\.");
      if (rest.length == 2)
        return quote(split[0] + ":" + rest[0]) + "." + quote(rest[1]);
    } else if (parts.length == 3 && quoted && projects.containsKey(parts[0])) {
      return quote(parts[0] + ":" + parts[1]) + "." + quote(parts[2]);
    } else if (parts.length == 2 && projects.getOrDefault(project, new TreeMap<>()).containsKey(parts[0])) {
      return quote(project + ":" + parts[0]) + "." + quote(parts[1]);
    }
    if (!quoted)
      return name;
    StringBuilder sb = new StringBuilder();
    for (String part : parts)
      sb.append(sb.length() > 0 ? "." : "").append(quote(part));
    return sb.toString();
  }
}
