package SelteVia;

/**
 * Parses a command line against an ItemCollection of options: "-name value", "--name value" or
 * "-name=value", by short flag or long name.
 */
public class ArgsParser {
  public ParsedArgs parse(ItemCollection options, String[] args) throws CacheException {
    ParsedArgs parsed = new ParsedArgs();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (!arg.startsWith("-") || arg.length() < 2) {
        throw Messages.createException("ArgsParser", "Unrecognized argument: {0}", new Object[]{arg});
      }
      String name = arg;
      String value = null;
      int eq = arg.indexOf('=');
      if (eq > 0) {
        name = arg.substring(0, eq);
        value = arg.substring(eq + 1);
      }
      CommandOption option = options.find(name);
      if (option == null) {
        throw Messages.createException("ArgsParser", "Unrecognized option: {0}", new Object[]{name});
      }
      if (option.hasArgs()) {
        if (value == null && i + 1 < args.length && !args[i + 1].startsWith("-")) {
          value = args[++i];
        }
        if (value != null) {
          option.addValue(value);
        } else if (option.isRequired()) {
          throw Messages.createException("ArgsParser", "Missing argument for option: {0}", new Object[]{option.getDisplayName()});
        }
      } else if (value != null) {
        throw Messages.createException("ArgsParser", "The option {0} takes no argument.", new Object[]{option.getDisplayName()});
      }
      parsed.add(option);
    }
    return parsed;
  }
}
