/*
 * Declares a sink that takes byte ranges with an encoding, string arrays and text ranges with
 * added-flags, flag ints and single ints.
 */
package SelteVia;

public interface ByteSink {

    void writeBytes(byte[] bytes, String encoding, long offset, int length);

    void writeStrings(String[] values, boolean[] added);

    void writeTextRange(String text, int offset, int length, String separator, boolean[] added);

    void writeFlags(int flags, boolean[] added);

    void writeInt(int value);

}
