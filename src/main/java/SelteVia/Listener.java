package SelteVia;

/** Another name of the connection listener. */
public interface Listener extends ConnectionListener {
}
