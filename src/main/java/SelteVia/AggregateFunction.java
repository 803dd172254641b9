package SelteVia;

/**
 * An aggregate (MIN, MAX, SUM, AVG, COUNT) evaluated over the values of one column, one array
 * element per row; nulls are skipped. Numbers compare as numbers, anything else as text.
 */
public class AggregateFunction extends AbstractFunction {
  public AggregateFunction(String name) {
    super(name, null, java.sql.Types.DOUBLE, 1, -1);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArgs(args);
    String name = getName().toUpperCase();
    Object best = null;
    double sum = 0;
    int count = 0;
    for (Object value : args) {
      if (value == null)
        continue;
      count++;
      if (name.equals("SUM") || name.equals("AVG")) {
        sum += converter.toDouble(value, 0D);
      } else if (best == null || (name.equals("MIN") ? compare(value, best) < 0 : compare(value, best) > 0)) {
        best = value;
      }
    }
    if (name.equals("COUNT"))
      return count;
    if (name.equals("SUM"))
      return count == 0 ? null : Double.valueOf(sum);
    if (name.equals("AVG"))
      return count == 0 ? null : Double.valueOf(sum / count);
    return best;
  }

  private static int compare(Object a, Object b) {
    if (a instanceof Number && b instanceof Number)
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return String.valueOf(a).compareTo(String.valueOf(b));
  }
}
