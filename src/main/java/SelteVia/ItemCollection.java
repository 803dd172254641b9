/*
 * Ordered collection of command options, looked up by long or short name after the query name is
 * passed through OptionNames.normalize.
 */
package SelteVia;

import java.util.Vector;

public class ItemCollection
{
  private Vector<CommandOption> items = new Vector();

  /**
   * Returns this so several options can be added in one chained expression.
   */
  public ItemCollection add(CommandOption commandOption)
  {
    this.items.add(commandOption);
    return this;
  }

  public Vector<CommandOption> getItems()
  {
    return this.items;
  }

  public boolean contains(String itemName)
  {
    String normalizedItemName = OptionNames.normalize(itemName);
    for (CommandOption ClOption : this.items)
    {
      // The first option in insertion order whose long or short name equals the normalized name
      // wins; the comparison is case-sensitive after normalizing.
      if (normalizedItemName.equals(ClOption.getLongName())) {
        return true;
      }if (normalizedItemName.equals(ClOption.getShortName())) {
        return true;
      }
    }
    return false;
  }

  public CommandOption find(String itemName)
  {
    String normalizedItemName = OptionNames.normalize(itemName);
    for (CommandOption ClOption : this.items)
    {
      if (normalizedItemName.equals(ClOption.getLongName())) {
        return ClOption;
      }if (normalizedItemName.equals(ClOption.getShortName())) {
        return ClOption;
      }
    }
    return null;
  }
}
