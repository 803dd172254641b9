package SelteVia;

/**
 * Builds one CommandOption: long name, argument, argument name and description, then the short flag.
 */
public class OptionDefBuilder {
  private String longName;
  private String argName;
  private String description;
  private int maxArgs = -1;
  private boolean argRequired;

  public OptionDefBuilder withLongName(String longName) {
    this.longName = longName;
    return this;
  }

  public OptionDefBuilder withArgument() {
    this.maxArgs = 1;
    return this;
  }

  public OptionDefBuilder withArgName(String argName) {
    this.argName = argName;
    return this;
  }

  /**
   * The option's argument must be given whenever the option is (CommandOption.isRequired); the
   * option itself stays optional.
   */
  public OptionDefBuilder requireArgument() {
    this.argRequired = true;
    return this;
  }

  public OptionDefBuilder withDescription(String description) {
    this.description = description;
    return this;
  }

  public CommandOption build() throws CacheException {
    return build(null);
  }

  /** A null or empty flag gives an option reached only by its long name. */
  public CommandOption build(String flag) throws CacheException {
    if (StringUtil2.isEmpty(longName) && StringUtil2.isEmpty(flag)) {
      throw Messages.createException("OptionDefBuilder", "An option needs a name.", new Object[0]);
    }
    CommandOption option = new CommandOption(longName, StringUtil2.isEmpty(flag) ? null : flag, maxArgs, description);
    option.setArgName(argName);
    option.setRequired(argRequired);
    return option;
  }
}
