/*
 * Holds a single compile-time constant, enabled, set to true.
 */
package SelteVia;

public class Flags
{
	public static final boolean enabled = true;
}
