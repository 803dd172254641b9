package SelteVia;

/** Told of the changes a connection makes to cached tables (see ReplicationLogger). */
public interface ConnectionListener {
}
