/*
 * Concrete subclass of AbstractBase that adds no members of its own.
 */
package SelteVia;

class AbstractBaseImpl extends AbstractBase {
}
