package SelteVia;

/** Receives the events of a connection (its cache and replication events). */
public interface ConnectionListener {
}
