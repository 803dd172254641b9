package SelteVia;

import java.util.Vector;

/**
 * The options found on a command line with their values, looked up by short flag or long name
 * (case-sensitive, so "P" and "p" are different options).
 */
public class ParsedArgs {
  private Vector<CommandOption> options = new Vector<CommandOption>();

  void add(CommandOption option) {
    if (!options.contains(option)) {
      options.add(option);
    }
  }

  public boolean hasFlag(String name) {
    return find(name) != null;
  }

  public boolean has(String name) {
    return hasFlag(name);
  }

  /** The option's first value, or null when the option or its value is absent. */
  public String get(String name) {
    CommandOption option = find(name);
    return (option == null || option.getValues().isEmpty()) ? null : option.getValues().get(0);
  }

  private CommandOption find(String name) {
    String n = OptionNames.normalize(name);
    for (CommandOption option : options) {
      if (n.equals(option.getLongName()) || n.equals(option.getShortName())) {
        return option;
      }
    }
    return null;
  }
}
