/*
 * Converts text values into Java objects by java.sql.Types code, and formats objects back into
 * text. A shared instance is configured in the static block from driver settings for GMT time and
 * preferred date formats. convert returns VARCHAR text unchanged and null as null; otherwise it
 * dispatches to a per-type parser. Each numeric parser maps empty text to 0, each date parser maps
 * it to a fixed DateTimeValue, and each tries the standard parse before a lenient fallback.
 */
package SelteVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Locale;

public class TypeOptions {
	/**
	 * Created before the static block runs, so the block's settings replace the field defaults.
	 */
	public static TypeOptions instance = new TypeOptions();
	/**
	 * One parser shared by every instance; parseDate synchronizes on it.
	 */
	private static DateTimeValue dateParser = new DateTimeValue();

	static {
		instance.gmtTime = DriverRegistry.settings.getValue(ConfigKey.ReportsGMTTime, false);
		instance.dateFormats = DriverRegistry.settings.getValue(ConfigKey.PreferredDateFormats, new String[0]);
	}

	private boolean gmtTime = false;
	private boolean customFormat = false;
	private String dateFormats[] = new String[0];
	private Locale locale = Locale.US;
	private boolean nullOnEmpty = false;

	private TypeOptions() {
	}

	@Override
	public TypeOptions clone() {
		TypeOptions t = new TypeOptions();
		t.gmtTime = gmtTime;
		t.customFormat = customFormat;
		t.dateFormats = dateFormats;
		t.locale = locale;
		t.nullOnEmpty = nullOnEmpty;

		return t;
	}

	public void setGmtTime(boolean gmtTime) {
		this.gmtTime = gmtTime;
	}

	public void setCustomFormat(boolean customFormat) {
		this.customFormat = customFormat;
	}

	public void setNullOnEmpty(boolean nullOnEmpty) {
		this.nullOnEmpty = nullOnEmpty;
	}

	public void setDateFormats(String[] dateFormats) {
		this.dateFormats = dateFormats;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * The VARCHAR check comes first, so VARCHAR text, null included, is returned as is. For
	 * example "12" as SMALLINT yields a Short of 12, and "2.345" as DOUBLE with display size 2
	 * yields 2.35.
	 */
	public Object convert(String data, int type, int displaySize) throws SqlException {
		Object ret = null;

		if (type == Types.VARCHAR) {
			return data;
		}

		if (data == null) {
			return null;
		}

		switch (type) {
		case Types.TINYINT:
			ret = this.toByte(data);
			break;
		case Types.SMALLINT:
			ret = this.toShort(data);
			break;
		case Types.NUMERIC:
			ret = this.toDouble(data, displaySize);
			break;
		case Types.DECIMAL:
		case Types.DOUBLE:
			ret = this.toDouble(data, displaySize);
			break;
		case Types.FLOAT:
			ret = this.toFloat(data, displaySize);
			break;
		case Types.INTEGER:
			ret = this.toInt(data);
			break;
		case Types.BIGINT:
			ret = this.toLong(data);
			break;
		case Types.BOOLEAN:
			ret = this.toBoolean(data);
			break;
		case Types.DATE:
			ret = this.toDate(data, this.gmtTime, this.dateFormats);
			break;
		case Types.TIME:
			ret = this.toTime(data);
			break;
		case Types.TIMESTAMP:
			ret = this.toDate(data, this.gmtTime, this.dateFormats);
			// With custom formatting on, timestamps are also normalized.
			if (this.customFormat) {
				ret = ((DateTimeValue) ret).normalize();
			}

			break;
		case Types.NULL:
			ret = null;
			break;
		default:
			// With nullOnEmpty set, empty text of every type not listed above yields null.
			if (this.nullOnEmpty && data.equals("")) {
				ret = null;
			} else {
				ret = data;
			}

			break;
		}

		return ret;
	}

	/**
	 * Date values use the first preferred format, or an empty format when none is set; everything
	 * else uses toString.
	 */
	public String toText(Object val) {
		if (val == null) {
			return null;
		}

		if (val instanceof DateTimeValue) {
			DateTimeValue dt = (DateTimeValue) val;
			boolean isDate = (this.dateFormats.length > 0);
			return dt.format((isDate ? this.dateFormats[0] : ""));
		}

		return val.toString();
	}

	/**
	 * Text that Integer.parseInt rejects goes to the lenient helper with default 0.
	 */
	private int toInt(String data) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		try {
			return Integer.parseInt(data);
		} catch (Exception e) {
		}

		return StringUtil2.toInt(data, 0);
	}

	/**
	 * The BigInteger fallback keeps the low 64 bits, so "9223372036854775808" becomes
	 * Long.MIN_VALUE.
	 */
	private long toLong(String data) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		try {
			return Long.parseLong(data);
		} catch (Exception e) {
			try {
				BigInteger bigInt = new BigInteger(data);
				return bigInt.longValue();
			} catch (Exception e2) {
			}
		}

		return StringUtil2.toLong(data, 0L);
	}

	private boolean toBoolean(String data) throws SqlException {
		return StringUtil2.toBoolean(data, false);
	}

	/**
	 * Rounds HALF_UP to precision decimals through the double's decimal text, e.g. "2.345" at 2
	 * gives 2.35; precision 0 or less skips rounding.
	 */
	private double toDouble(String data, int precision) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		Double ret = StringUtil2.toDouble(data.toString(), 0.0);
		if (precision <= 0) {
			return ret;
		}

		return new BigDecimal(Double.toString(ret)).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	private float toFloat(String data, int precision) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		float ret = StringUtil2.toFloat(data.toString(), 0f);
		if (precision <= 0) {
			return ret;
		}

		return new BigDecimal(Float.toString(ret)).setScale(precision, RoundingMode.HALF_UP).floatValue();
	}

	private short toShort(String data) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		try {
			return Short.parseShort(data);
		} catch (Exception e) {
		}

		return StringUtil2.toShort(data.toString(), (short) 0);
	}

	/**
	 * Out-of-range text such as "200" makes parseByte fail and falls through to the lenient
	 * helper.
	 */
	private byte toByte(String data) throws SqlException {
		if (data == null || data.equals("")) {
			return 0;
		}

		try {
			return Byte.parseByte(data);
		} catch (Exception e) {
		}

		return StringUtil2.toByte(data.toString(), (byte) 0);
	}

	/**
	 * Empty text gives the fixed value DateTimeValue(1, 1, 1, 0, 0, 0, 0) rather than null.
	 */
	private DateTimeValue toDate(String data, boolean gmt, String[] formats) throws SqlException {
		if (data == null || data.equals("")) {
			return new DateTimeValue(1, 1, 1, 0, 0, 0, 0);
		}

		DateTimeValue value = parseDate(data.toString(), gmt, formats);
		return value;
	}

	/**
	 * Uses only the pattern HH:mm:ss; the GMT flag and preferred formats do not apply.
	 */
	private DateTimeValue toTime(String data) throws SqlException {
		if (data == null || data.equals("")) {
			return new DateTimeValue(1, 1, 1, 0, 0, 0, 0);
		}

		return DateTimeValue.parse(data, "HH:mm:ss");
	}

	/**
	 * The first format that parses without an exception wins; if none succeeds, or the result is
	 * null, the generic parse is used.
	 */
	private DateTimeValue parseDate(String data, boolean gmt, String[] formats) throws SqlException {
		DateTimeValue dt = null;
		synchronized (dateParser) {
			// try each preferred format first, then fall back to generic parsing
			for (String format : formats) {
				try {
					dt = dateParser.parseWith(data, format, gmt);
					break;
				} catch (Exception e) {
				}
			}

			if (dt == null) {
				dt = dateParser.parseAny(data);
			}
		}

		return dt;
	}
}
