package SelteVia;

/** How identifiers are quoted in SQL text: a pattern such as [%s] or "%s". */
public class IdentifierQuoting {
  public static final IdentifierQuoting DEFAULT = new IdentifierQuoting("[%s]");

  private final String pattern;

  public IdentifierQuoting(String pattern) {
    this.pattern = pattern;
  }

  /** Quotes the name; a closing quote inside it is doubled. */
  public String quote(String name) {
    String close = pattern.substring(pattern.length() - 1);
    return String.format(pattern, name.replace(close, close + close));
  }

  private String parameterPrefix = "@";
  private boolean positionalMarkers;

  /**
   * A quoting pattern with the prefix named parameters are written with and the flags of a
   * provider's settings; the second flag asks for positional markers (?) instead of names.
   */
  public IdentifierQuoting(String pattern, String parameterPrefix, boolean flag1, boolean positionalMarkers, boolean flag3, boolean flag4, boolean flag5) {
    this(pattern);
    this.parameterPrefix = parameterPrefix;
    this.positionalMarkers = positionalMarkers;
  }

  public String getParameterPrefix() {
    return parameterPrefix;
  }

  public boolean usesPositionalMarkers() {
    return positionalMarkers;
  }
}
