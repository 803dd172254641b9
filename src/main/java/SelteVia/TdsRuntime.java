package SelteVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The TDS protocol's runtime tables: packet types, tokens, column types and the column type each
 * JDBC type is sent as (filled by initialize), with the little-endian writers of token data.
 */
public class TdsRuntime {
  public static final int PACKET_BATCH = 0x01, PACKET_REPLY = 0x04, PACKET_ATTENTION = 0x06, PACKET_LOGIN7 = 0x10, PACKET_PRELOGIN = 0x12;
  public static final int TOKEN_COLMETADATA = 0x81, TOKEN_ERROR = 0xAA, TOKEN_INFO = 0xAB, TOKEN_LOGINACK = 0xAD, TOKEN_ROW = 0xD1;
  public static final int TOKEN_ENVCHANGE = 0xE3, TOKEN_DONE = 0xFD;
  public static final int DONE_FINAL = 0x00, DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
  public static final int TYPE_INTN = 0x26, TYPE_BITN = 0x68, TYPE_FLTN = 0x6D, TYPE_DATETIMN = 0x6F;
  public static final int TYPE_BIGVARBINARY = 0xA5, TYPE_NVARCHAR = 0xE7;
  /** The collation sent with character columns: Latin1 general, case-insensitive (LCID 0x0409). */
  public static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

  /** The TDS type and length (0 for the variable-length types) of each JDBC type; others go as NVARCHAR. */
  private static final Map<Integer, int[]> columnTypes = new HashMap<Integer, int[]>();

  public static synchronized void initialize() {
    if (!columnTypes.isEmpty()) {
      return;
    }
    int[][] table = {{Types.TINYINT, TYPE_INTN, 2}, {Types.SMALLINT, TYPE_INTN, 2}, {Types.INTEGER, TYPE_INTN, 4},
        {Types.BIGINT, TYPE_INTN, 8}, {Types.BIT, TYPE_BITN, 1}, {Types.BOOLEAN, TYPE_BITN, 1}, {Types.REAL, TYPE_FLTN, 8},
        {Types.FLOAT, TYPE_FLTN, 8}, {Types.DOUBLE, TYPE_FLTN, 8}, {Types.DATE, TYPE_DATETIMN, 8},
        {Types.TIMESTAMP, TYPE_DATETIMN, 8}, {Types.TIMESTAMP_WITH_TIMEZONE, TYPE_DATETIMN, 8},
        {Types.BINARY, TYPE_BIGVARBINARY, 0}, {Types.VARBINARY, TYPE_BIGVARBINARY, 0}, {Types.LONGVARBINARY, TYPE_BIGVARBINARY, 0},
        {Types.BLOB, TYPE_BIGVARBINARY, 0}};
    for (int[] row : table) {
      columnTypes.put(row[0], new int[]{row[1], row[2]});
    }
  }

  public static int[] columnType(int sqlType) {
    int[] type = columnTypes.get(sqlType);
    return type != null ? type : new int[]{TYPE_NVARCHAR, 0};
  }

  public static void int2(ByteArrayOutputStream p, int v) {
    p.write(v);
    p.write(v >> 8);
  }

  public static void int4(ByteArrayOutputStream p, int v) {
    int2(p, v);
    int2(p, v >> 16);
  }

  public static void int8(ByteArrayOutputStream p, long v) {
    int4(p, (int) v);
    int4(p, (int) (v >> 32));
  }

  /** A string with a one-byte character count. */
  public static void bVarchar(ByteArrayOutputStream p, String s) {
    p.write(s.length());
    p.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
  }

  /** A string with a two-byte character count. */
  public static void usVarchar(ByteArrayOutputStream p, String s) {
    int2(p, s.length());
    p.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
  }
}
