/*
 * Declares a package-private CqBase subclass that adds no members of its own.
 */
package SelteVia;

class DefaultCqAdapter extends SelteVia.CqBase
{
}
