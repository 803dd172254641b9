package SelteVia;

/** A SQL data type: java.sql.Types code, size, precision and scale. */
public class DataType2 {
  public static final DataType2 SMALLINT = new DataType2(java.sql.Types.SMALLINT, 2, 5, 0);
  public static final DataType2 NVARCHAR = new DataType2(java.sql.Types.NVARCHAR, 4000, 4000, 0);

  public final int type;
  public final long size;
  public final int precision;
  public final int scale;

  public DataType2(int type, long size, int precision, int scale) {
    this.type = type;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
  }
}
