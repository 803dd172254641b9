package SelteVia;

/**
 * The ResultFormatter interface is implemented by formatters.
 * 
 *
 */
public interface ResultFormatter extends Plugin { }
