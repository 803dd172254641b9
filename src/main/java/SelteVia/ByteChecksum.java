/*
 * Checksum contract: feed byte-array ranges through update, then read the result as a long from
 * getValue.
 */
package SelteVia;

interface ByteChecksum {
    void update(byte[] bArr, int i, int i2);

    long getValue();
}
