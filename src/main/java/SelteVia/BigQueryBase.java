/*
 * Adds nothing to FieldBase; being package-private, it is visible only inside the SelteVia
 * package.
 */
package SelteVia;

class BigQueryBase extends FieldBase {}
