package SelteVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one query's text together with its statement and result cursors, and hands out the result
 * rows. Rows come back only when the result cursor is an EmptyRowSource. getResultsFor further
 * requires the query to match the stored text ignoring case, and at high verbosity logs the last
 * row. close closes both cursors and ignores failures.
 */
public class QueryResults
{
  private GoogleBigQueryConnectionBase settings;
  private String text;
  private QueryHandle context;
  private RowCursor statement;
  private RowCursor results;

  public QueryResults(GoogleBigQueryConnectionBase settings, String text, QueryHandle context)
  {
    this.settings = settings;
    this.text = text;
    this.context = context;
  }

  public String getText()
  {
    return this.text;
  }

  public void setResults(RowCursor results)
  {
    this.results = results;
  }

  public void setStatement(RowCursor statement)
  {
    this.statement = statement;
  }

  public List<Column> getResultRows() {
    if ((this.results instanceof EmptyRowSource))
    {
      return ((EmptyRowSource)this.results).getRows();
    }

    return null;
  }

  public List<Column> getResultsFor(String query)
  {
    List rows = getResultRows();
    // A null or empty query, missing or empty rows, or a query that differs from the stored text
    // gives a new empty list; text "SELECT 1" and query "select 1" match.
    if ((StringUtil2.isNullOrEmpty(query)) || (rows == null) || (rows.size() <= 0) || ((query != null) && (!query.equals("")) && (!query.equalsIgnoreCase(this.text))))
    {
      return new ArrayList();
    }

    // Verbosity defaults to 1, so the row log is written only when the setting is raised to 5 or
    // more and a log file path is set.
    int verbosity = this.settings.getIntProperty("verbosity", 1);
    String logFile = this.settings.getLogFilePath();
    // at verbosity 5 and above, log the values of the last row
    if ((verbosity >= 5) && (!StringUtil2.isNullOrEmpty(logFile)))
    {
      try
      {
    	  String summary = "";
    	  Column lastRow = (Column)rows.get(rows.size() - 1);
        String[] names = lastRow.getFieldNames();
        for (int j = 0; j < names.length; j++)
        {
          if (summary.length() > 0) {
            summary = summary + " ; ";
          }
          // For fields a=1 and b=2 the summary is "a : 1 ; b : 2".
          summary = summary + names[j] + " : " + lastRow.getValue(names[j], 0);
        }
        this.settings.log("[LastResults] " + summary + "\r\n", 5);
      }
      catch (SqlException ignored)
      {
      }
    }
    return rows;
  }

  public void close()
  {
    // Each cursor is closed in its own try, so a failure on the statement does not stop the
    // results from being closed.
    if (this.statement != null) {
      try {
        this.statement.close(); } catch (Exception ignored) {
      }
    }
    if (this.results != null)
      try {
        this.results.close(); } catch (Exception ignored) {
      }
  }
}
