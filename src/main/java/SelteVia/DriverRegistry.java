package SelteVia;

/** The provider settings (see Provider) under the name the SQL engine uses. */
public class DriverRegistry extends Provider {
}
