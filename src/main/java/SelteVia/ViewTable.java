package SelteVia;

/** A cached statement over a view: the cache never creates or alters a table for it. */
public interface ViewTable {
}
