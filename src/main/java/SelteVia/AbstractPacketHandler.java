package SelteVia;

/** Base of the OpenPGP packet handlers; it gives them no behaviour of its own. */
public abstract class AbstractPacketHandler {
}
