package SelteVia;

/** The open connections of the process by session id (TdsServer keeps a default pool). */
public class ConnectionPool {
}
