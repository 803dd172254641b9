package SelteVia;

public class SmallDateTimeFromPartsFunction extends BaseFunction {
  public SmallDateTimeFromPartsFunction() {
    // The two 5s fix the argument count that checkArguments checks before the five parameters are
    // indexed.
    super("SMALLDATETIMEFROMPARTS", 12, 5, 5);
  }

  @Override
  public Object evaluate(Object[] params) throws Exception {
    // Validates params before indexing, so the fixed positions 0 to 4 below can be read directly.
    this.checkArguments(params);
    int y = 0;

    // Each part is converted on its own so a failure names the part that was wrong: year, month,
    // day, hour or minutes.
    try {
      y = ValueConverter.toInt(params[0], 0);
    } catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.text("Year is not a valid value."), new Object[0]);
    }

    int m = 0;

    try {
      m = ValueConverter.toInt(params[1], 0);
    } catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.text("Month is not a valid value."), new Object[0]);
    }

    int d = 0;

    try {
      d = ValueConverter.toInt(params[2], 0);
    } catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.text("Day is not a valid value."), new Object[0]);
    }

    int h = 0;

    try {
      h = ValueConverter.toInt(params[3], 0);
    } catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.text("Hour is not a valid value."), new Object[0]);
    }

    int mi = 0;

    try {
      mi = ValueConverter.toInt(params[4], 0);
    } catch (Exception e) {
      throw ErrorFactory.create("Function", ErrorFactory.text("Minutes is not a valid value."), new Object[0]);
    }

    // Seconds are always 0, so the formatted text always ends in ":00". For example, hour 14 and
    // minutes 30 give a time part of "14:30:00".
    DateTimeValue dtv = new DateTimeValue(y, m, d, h, mi, 0);
    return dtv.format("yyyy-MM-dd HH:mm:ss");
  }
}
