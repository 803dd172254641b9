/*
 * Package-private concrete handler that adds nothing to AbstractEntryHandler.
 */
package SelteVia;

class BaseEntryHandler extends AbstractEntryHandler {
}
