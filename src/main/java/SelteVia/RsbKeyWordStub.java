/*
 * Adds nothing to RsbKeyWord and inherits all its behaviour unchanged.
 */
package SelteVia;

public class RsbKeyWordStub extends RsbKeyWord {
  
}
