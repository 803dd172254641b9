package SelteVia;

/** A plug-in of the script engine (see ResultFormatter). */
public interface Plugin {
}
