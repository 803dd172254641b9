package SelteVia;

/** The owner of a listener that receives its records and texts (ListenerForwarder): TransferListener's callbacks. */
public interface ClientEventSink extends TransferListener {
}
