/*
 * Adds nothing to FieldWriter, so it writes fields exactly as FieldWriter does.
 */
package SelteVia;

class DefaultFieldWriter extends FieldWriter {
}
