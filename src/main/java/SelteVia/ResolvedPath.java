package SelteVia;

/** Another name of a resolved file location. */
public class ResolvedPath extends FileLocation {
}
