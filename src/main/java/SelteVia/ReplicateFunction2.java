package SelteVia;

/**
 *  REPLICATE Returns a string consisting of the specified string repeated a specified number of times.
 */
public class ReplicateFunction2 extends BaseFunction
{
  public ReplicateFunction2()
  {
    super("REPLICATE", 12, 2, 2);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception
  {
    checkArgs(args);

    int count = 0;

    // A null string gives "" before the count is checked. A count below 1, or one that does not
    // convert (default 0), gives null.
    if (args[0] == null) return "";
    count = converter.toInt(args[1], 0);
    if (count < 1) return null;

    StringBuffer sb = new StringBuffer();
    String s = converter.toText(args[0], null);
    // For example, ("ab", 3) gives "ababab".
    while (count-- > 0)
    {
      sb.append(s);
    }

    return sb.toString();
  }
}
