/*
 * Empty subclass of StreamBase; it adds no fields or methods.
 */
package SelteVia;

public class ZipAesStreamBase extends StreamBase {
}
