package SelteVia;

/** Formats the rows of an rsb:call format= into text: a header, one text per row, a footer. */
public interface FeedFormatter {
  String formatHeader(ResultRow meta, String[] filter) throws SqlException;

  String formatRow(ResultRow row) throws SqlException;

  String formatFooter() throws SqlException;
}
