package SelteVia;

/** Builds the schema of a connection's results. */
public class ResultChannel {
  protected final GoogleBigQueryConnectionBase connection;

  public ResultChannel(GoogleBigQueryConnectionBase connection) {
    this.connection = connection;
  }
}
