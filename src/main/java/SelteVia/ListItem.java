package SelteVia;

/** Base of the entries kept in the package's item lists (header name/value pairs, resource states). */
public class ListItem
{
}
