package SelteVia;

/** The data connection of a script service (its connection string). */
public interface DbConnection {
  String getConnectionString();
}
