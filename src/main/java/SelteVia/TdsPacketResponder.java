package SelteVia;

import static SelteVia.TdsRuntime.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One client of the TDS engine: pre-login (no encryption), LOGIN7 checked against the engine's
 * users (TdsServer.checkConstraint) and the databases granted to the user (getParameters), then SQL
 * batches: SET statements and SELECT @@variables are answered by the session, USE changes the
 * database, every other batch runs on a driver connection to the database (DriverService.connect)
 * as any JDBC caller and is answered with COLMETADATA, ROW and DONE tokens, or an ERROR token.
 */
public class TdsPacketResponder implements ServerChannel, ChannelInfo {
  static final int LOGIN_FAILED = 18456, CANNOT_OPEN_DATABASE = 4060, USER_ERROR = 50000;
  private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern SET = Pattern.compile("SET\\s+.*", CI);
  private static final Pattern USE = Pattern.compile("USE\\s+\\[?([^\\]]+?)\\]?", CI);
  private static final Pattern SELECT_VARIABLES = Pattern.compile("SELECT\\s+(@@\\w+(?:\\s+AS\\s+\\w+)?(?:\\s*,\\s*@@\\w+(?:\\s+AS\\s+\\w+)?)*)", CI);
  private static final Pattern VARIABLE = Pattern.compile("@@(\\w+)(?:\\s+AS\\s+(\\w+))?", CI);
  private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);
  /** The declared length of an NVARCHAR(MAX) or VARBINARY(MAX) column (TDS 7.2), whose values go as PLP. */
  private static final int MAX = 0xFFFF;

  private final TdsServer server;
  private final Socket socket;
  private final String id;
  private InputStream in;
  private OutputStream out;
  private int verbosity;
  private short sessionId;
  private volatile boolean loggedIn;
  private boolean tds72;
  private int packetSize = 4096;
  private int messageType;
  private String user;
  private Parameter database;
  private Connection connection;

  public TdsPacketResponder(TdsServer server, Socket socket, String id) {
    this.server = server;
    this.socket = socket;
    this.id = id;
  }

  public boolean setVerbosity(int verbosity) {
    this.verbosity = verbosity;
    return verbosity >= 0;
  }

  public void setSessionId(short sessionId) {
    this.sessionId = sessionId;
  }

  public boolean hasFlag() {
    return loggedIn;
  }

  public void run() {
    try {
      in = socket.getInputStream();
      out = socket.getOutputStream();
      byte[] message = readMessage();
      if (messageType == PACKET_PRELOGIN) {
        preLogin();
        message = readMessage();
      }
      if (messageType != PACKET_LOGIN7 || !login(message)) {
        return;
      }
      while (true) {
        message = readMessage();
        if (messageType == PACKET_BATCH) {
          int headers = tds72 ? ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN).getInt(0) : 0;
          batch(new String(message, headers, message.length - headers, StandardCharsets.UTF_16LE));
        } else {
          ByteArrayOutputStream p = new ByteArrayOutputStream();
          if (messageType == PACKET_ATTENTION) {
            done(p, DONE_ATTN, 0);
          } else {
            error(p, USER_ERROR, 16, "The request type " + messageType + " is not supported.");
          }
          send(p);
        }
      }
    } catch (SocketTimeoutException e) {
      server.notifyMessage(id, 0, "[" + user + "] The session timed out.");
    } catch (EOFException e) {
      // the client closed the connection
    } catch (IOException e) {
      if (!socket.isClosed()) {
        server.notifyError(id, -1, ErrorFormatter.messageOf(e));
      }
    } finally {
      close();
    }
  }

  public void close() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      // ends with the session either way
    }
    connection = null;
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  /** Version, encryption not supported, instance accepted. */
  private void preLogin() throws IOException {
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    p.writeBytes(new byte[]{0, 0, 16, 0, 6, 1, 0, 22, 0, 1, 2, 0, 23, 0, 1, (byte) 0xFF});
    p.writeBytes(new byte[]{16, 0, 0x17, 0x6E, 0, 0, 2, 0});
    send(p);
  }

  private boolean login(byte[] message) throws IOException {
    ByteBuffer b = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
    int version = b.getInt(4);
    tds72 = (version >>> 24) >= 0x72;
    int requested = b.getInt(8);
    if (requested >= 512 && requested <= 32767) {
      packetSize = requested;
    }
    user = text(message, b, 40);
    byte[] password = message.clone();
    for (int i = 0; i < password.length; i++) {
      int c = (password[i] & 0xFF) ^ 0xA5;
      password[i] = (byte) ((c << 4) & 0xF0 | (c >> 4) & 0x0F);
    }
    String db = text(message, b, 68);
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    try {
      server.checkConstraint(user, text(password, b, 44));
    } catch (TdsException e) {
      server.notifyError(id, e.getCode(), e.getMessage());
      error(p, LOGIN_FAILED, 14, e.getMessage());
      send(p);
      return false;
    }
    database = find(db);
    if (database == null) {
      String text = "Cannot open database \"" + db + "\" requested by the login. The login failed.";
      server.notifyError(id, CANNOT_OPEN_DATABASE, text);
      error(p, CANNOT_OPEN_DATABASE, 11, text);
      send(p);
      return false;
    }
    envChange(p, 1, database.name, "");
    envChange(p, 4, String.valueOf(packetSize), "4096");
    ByteArrayOutputStream collation = new ByteArrayOutputStream();
    collation.writeBytes(new byte[]{7, (byte) COLLATION.length});
    collation.writeBytes(COLLATION);
    collation.write(0);
    token(p, TOKEN_ENVCHANGE, collation);
    ByteArrayOutputStream ack = new ByteArrayOutputStream();
    ack.write(1);
    ack.writeBytes(new byte[]{(byte) (version >>> 24), (byte) (version >> 16), (byte) (version >> 8), (byte) version});
    bVarchar(ack, server.getOptions().programName);
    ack.writeBytes(new byte[]{16, 0, 0x17, 0x6E});
    token(p, TOKEN_LOGINACK, ack);
    done(p, DONE_FINAL, 0);
    send(p);
    loggedIn = true;
    server.notifyMessage(id, 0, "[" + user + "] logged in to database [" + database.name + "].");
    return true;
  }

  /** A LOGIN7 string by its offset/length entry at pos (length in characters). */
  private static String text(byte[] message, ByteBuffer b, int pos) {
    int offset = b.getShort(pos) & 0xFFFF;
    int length = b.getShort(pos + 2) & 0xFFFF;
    return new String(message, offset, length * 2, StandardCharsets.UTF_16LE);
  }

  /** The database of that name (ignoring case) the user is granted, or the first granted when the name is empty. */
  private Parameter find(String name) {
    for (Parameter p : server.getParameters(user)) {
      if (StringUtil2.isEmpty(name) || p.name.equalsIgnoreCase(name.trim())) {
        return p;
      }
    }
    return null;
  }

  /**
   * A batch of session statements only (SET, USE, SELECT @@variables; one a line or separated by
   * semicolons, as clients send them on login) is answered statement by statement; any other batch
   * goes to the driver as it is.
   */
  private void batch(String sql) throws IOException {
    server.notifyMessage(id, 0, "[" + user + "] " + sql);
    String[] statements = sql.trim().split("\\s*[\\r\\n;]+\\s*");
    ByteArrayOutputStream p = new ByteArrayOutputStream();
    try {
      for (String statement : statements) {
        if (!SET.matcher(statement).matches() && !USE.matcher(statement).matches() && !SELECT_VARIABLES.matcher(statement).matches()) {
          execute(connection(), sql.trim());
          return;
        }
      }
      for (int i = 0; i < statements.length; i++) {
        int more = i < statements.length - 1 ? DONE_MORE : 0;
        Matcher m;
        if (SET.matcher(statements[i]).matches()) {
          done(p, DONE_FINAL | more, 0);
        } else if ((m = USE.matcher(statements[i])).matches()) {
          use(p, m.group(1));
          done(p, DONE_FINAL | more, 0);
        } else if ((m = SELECT_VARIABLES.matcher(statements[i])).matches()) {
          variables(p, m.group(1));
          done(p, DONE_COUNT | more, 1);
        }
      }
    } catch (Exception e) {
      p.reset();
      int code = e instanceof SQLException ? ((SQLException) e).getErrorCode() : e instanceof TdsException ? ((TdsException) e).getCode() : 0;
      server.notifyError(id, code, ErrorFormatter.messageOf(e));
      error(p, code > 0 ? code : USER_ERROR, 16, ErrorFormatter.messageOf(e));
    }
    send(p);
  }

  /** Makes a database granted to the user the session's; its driver connection is opened anew at the next query. */
  private void use(ByteArrayOutputStream p, String name) throws SQLException {
    Parameter found = find(name);
    if (found == null) {
      throw new TdsException(CANNOT_OPEN_DATABASE, "Cannot open database \"" + name + "\". The user " + user + " is not granted it.");
    }
    if (found != database && connection != null) {
      connection.close();
      connection = null;
    }
    envChange(p, 1, found.name, database.name);
    database = found;
  }

  private Connection connection() throws Exception {
    if (connection == null) {
      connection = ((DriverService) server.owner).connect(database.value);
    }
    return connection;
  }

  /** The query path: runs the batch on the connection as any JDBC caller and answers its rows or update count. */
  void execute(Connection connection, String sql) throws SQLException, IOException {
    Statement statement = connection.createStatement();
    try {
      ByteArrayOutputStream p = new ByteArrayOutputStream(), r = new ByteArrayOutputStream();
      boolean results = statement.execute(sql);
      int count = results ? -1 : statement.getUpdateCount();
      while (true) {
        if (results) {
          rows(r, statement.getResultSet());
        } else {
          done(r, DONE_COUNT, Math.max(count, 0));
        }
        results = statement.getMoreResults();
        count = results ? -1 : statement.getUpdateCount();
        if (!results && count == -1) {
          break;
        }
        byte[] b = r.toByteArray();
        b[b.length - (tds72 ? 12 : 8)] |= DONE_MORE;
        p.writeBytes(b);
        r.reset();
      }
      p.writeBytes(r.toByteArray());
      send(p);
    } finally {
      statement.close();
    }
  }

  /** @@SPID is the session id; other variables come from the engine's session state. */
  private void variables(ByteArrayOutputStream p, String list) throws IOException {
    Matcher m = VARIABLE.matcher(list);
    ByteArrayOutputStream columns = new ByteArrayOutputStream(), row = new ByteArrayOutputStream();
    int count = 0;
    for (; m.find(); count++) {
      String name = m.group(2) != null ? m.group(2) : "";
      if (m.group(1).equalsIgnoreCase("SPID")) {
        column(columns, TYPE_INTN, 2, name);
        row.write(2);
        int2(row, sessionId);
      } else {
        column(columns, TYPE_NVARCHAR, 0, name);
        nvarchar(row, server.getSessionState().getValue(m.group(1)));
      }
    }
    p.write(TOKEN_COLMETADATA);
    int2(p, count);
    p.writeBytes(columns.toByteArray());
    p.write(TOKEN_ROW);
    p.writeBytes(row.toByteArray());
  }

  private void rows(ByteArrayOutputStream p, ResultSet rs) throws SQLException {
    ResultSetMetaData md = rs.getMetaData();
    int[][] types = new int[md.getColumnCount()][];
    p.write(TOKEN_COLMETADATA);
    int2(p, types.length);
    for (int i = 0; i < types.length; i++) {
      types[i] = columnType(md.getColumnType(i + 1));
      if (tds72 && (types[i][0] == TYPE_NVARCHAR || types[i][0] == TYPE_BIGVARBINARY) && md.getPrecision(i + 1) > (types[i][0] == TYPE_NVARCHAR ? 4000 : 8000)) {
        types[i] = new int[]{types[i][0], MAX};
      }
      column(p, types[i][0], types[i][1], md.getColumnLabel(i + 1));
    }
    int count = 0;
    for (; rs.next(); count++) {
      p.write(TOKEN_ROW);
      for (int i = 0; i < types.length; i++) {
        value(p, rs, i + 1, types[i]);
      }
    }
    rs.close();
    done(p, DONE_COUNT, count);
  }

  private void column(ByteArrayOutputStream p, int type, int length, String name) {
    if (tds72) {
      int4(p, 0);
    } else {
      int2(p, 0);
    }
    int2(p, 0x0001);
    p.write(type);
    if (type == TYPE_NVARCHAR || type == TYPE_BIGVARBINARY) {
      int2(p, length == MAX ? MAX : 8000);
      if (type == TYPE_NVARCHAR) {
        p.writeBytes(COLLATION);
      }
    } else {
      p.write(length);
    }
    bVarchar(p, name);
  }

  private static void value(ByteArrayOutputStream p, ResultSet rs, int i, int[] type) throws SQLException {
    switch (type[0]) {
      case TYPE_INTN:
        long v = rs.getLong(i);
        p.write(rs.wasNull() ? 0 : type[1]);
        if (!rs.wasNull()) {
          for (int k = 0; k < type[1]; k++) {
            p.write((int) (v >> (8 * k)));
          }
        }
        break;
      case TYPE_BITN:
        boolean bit = rs.getBoolean(i);
        p.write(rs.wasNull() ? 0 : 1);
        if (!rs.wasNull()) {
          p.write(bit ? 1 : 0);
        }
        break;
      case TYPE_FLTN:
        double d = rs.getDouble(i);
        p.write(rs.wasNull() ? 0 : 8);
        if (!rs.wasNull()) {
          int8(p, Double.doubleToLongBits(d));
        }
        break;
      case TYPE_DATETIMN:
        Timestamp t = rs.getTimestamp(i);
        p.write(t == null ? 0 : 8);
        if (t != null) {
          LocalDateTime time = t.toLocalDateTime();
          int4(p, (int) ChronoUnit.DAYS.between(BASE_DATE, time.toLocalDate()));
          int4(p, (int) Math.round(time.toLocalTime().toNanoOfDay() * 300.0 / 1e9));
        }
        break;
      case TYPE_BIGVARBINARY:
        byte[] bytes = rs.getBytes(i);
        if (type[1] == MAX) {
          plp(p, bytes);
          break;
        }
        int2(p, bytes == null ? 0xFFFF : bytes.length);
        if (bytes != null) {
          p.writeBytes(bytes);
        }
        break;
      default:
        if (type[1] == MAX) {
          String s = rs.getString(i);
          plp(p, s == null ? null : s.getBytes(StandardCharsets.UTF_16LE));
        } else {
          nvarchar(p, rs.getString(i));
        }
    }
  }

  /** A value of a MAX column: its total length, one chunk and the terminating empty chunk; null is all ones. */
  private static void plp(ByteArrayOutputStream p, byte[] bytes) {
    int8(p, bytes == null ? -1 : bytes.length);
    if (bytes == null) {
      return;
    }
    if (bytes.length > 0) {
      int4(p, bytes.length);
      p.writeBytes(bytes);
    }
    int4(p, 0);
  }

  private static void nvarchar(ByteArrayOutputStream p, String s) {
    if (s == null) {
      int2(p, 0xFFFF);
      return;
    }
    byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
    int2(p, bytes.length);
    p.writeBytes(bytes);
  }

  private void done(ByteArrayOutputStream p, int status, long count) {
    p.write(TOKEN_DONE);
    int2(p, status);
    int2(p, 0);
    if (tds72) {
      int8(p, count);
    } else {
      int4(p, (int) count);
    }
  }

  private void error(ByteArrayOutputStream p, int number, int severity, String message) {
    ByteArrayOutputStream t = new ByteArrayOutputStream();
    int4(t, number);
    t.write(1);
    t.write(severity);
    usVarchar(t, message);
    bVarchar(t, "");
    bVarchar(t, "");
    if (tds72) {
      int4(t, 0);
    } else {
      int2(t, 0);
    }
    token(p, TOKEN_ERROR, t);
    done(p, DONE_ERROR, 0);
  }

  private static void envChange(ByteArrayOutputStream p, int type, String newValue, String oldValue) {
    ByteArrayOutputStream t = new ByteArrayOutputStream();
    t.write(type);
    bVarchar(t, newValue);
    bVarchar(t, oldValue);
    token(p, TOKEN_ENVCHANGE, t);
  }

  /** A token with a two-byte length before its data. */
  private static void token(ByteArrayOutputStream p, int token, ByteArrayOutputStream data) {
    p.write(token);
    int2(p, data.size());
    p.writeBytes(data.toByteArray());
  }

  /** Reads the packets of one message (to the end-of-message status) and returns their data. */
  private byte[] readMessage() throws IOException {
    ByteArrayOutputStream message = new ByteArrayOutputStream();
    int status;
    do {
      byte[] header = readFully(8);
      messageType = header[0] & 0xFF;
      status = header[1];
      byte[] data = readFully(((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8);
      trace(header);
      trace(data);
      message.writeBytes(data);
    } while ((status & 1) == 0);
    return message.toByteArray();
  }

  private byte[] readFully(int length) throws IOException {
    byte[] b = new byte[length];
    for (int n = 0; n < length; ) {
      int read = in.read(b, n, length - n);
      if (read < 0) {
        throw new EOFException();
      }
      n += read;
    }
    return b;
  }

  /** Sends a reply message in packets of the session's packet size. */
  private void send(ByteArrayOutputStream payload) throws IOException {
    byte[] b = payload.toByteArray();
    int chunk = packetSize - 8;
    for (int offset = 0, packet = 1; ; offset += chunk, packet++) {
      int n = Math.min(chunk, b.length - offset);
      boolean last = offset + n >= b.length;
      byte[] bytes = new byte[n + 8];
      bytes[0] = PACKET_REPLY;
      bytes[1] = (byte) (last ? 1 : 0);
      bytes[2] = (byte) ((n + 8) >> 8);
      bytes[3] = (byte) (n + 8);
      bytes[4] = (byte) (sessionId >> 8);
      bytes[5] = (byte) sessionId;
      bytes[6] = (byte) packet;
      System.arraycopy(b, offset, bytes, 8, n);
      out.write(bytes);
      trace(bytes);
      if (last) {
        break;
      }
    }
    out.flush();
  }

  /** Copies a packet to the engine's trace stream, when one is attached. */
  private void trace(byte[] b) throws IOException {
    DataStream stream = server.stream;
    if (stream != null) {
      synchronized (stream) {
        stream.write(b);
      }
    }
  }
}
