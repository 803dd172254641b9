package SelteVia;

/** A user function seen as a formatter. */
public class FunctionWrapper implements Formatter {
  private FunctionDef def;

  public FunctionWrapper(FunctionDef def) {
    this.def = def;
  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + def.getName() + "()]'/>";
  }

  @Override
  public String format(String value, String[] args) throws CacheException {
    return def.evaluate(value, args);
  }
}
