package SelteVia;

/** A formatter of a whole item, "[item.*]": the item's row in, text out. */
public interface ItemFormatter {
  String format(Settings row, String[] args) throws SqlException;

  String getInfo();
}
