/*
 * Encodes and decodes an object identifier value. decode rebuilds the dotted string in oid from
 * the raw bytes held in data and contentLength. decodeSubIdentifiers reads base-128 groups, and
 * formatOid joins the numbers with dots.
 */
package SelteVia;

class ObjectIdentifier extends AbstractRecordEncoder {

    String oid;

    public ObjectIdentifier() {
        tag = 6;
    }

    @Override
    public void encode(RecordWriter writer) throws Pop3Exception {
        writer.write(oid, tag);
    }

    @Override
    protected void decode() {
        oid = formatOid(decodeSubIdentifiers());
    }

    private int[] decodeSubIdentifiers()
            throws Pop3Exception {
        int count = 1;
        int val;
        // Slot 0 stays empty while reading and is filled from the first value afterwards, so at
        // most 254 values fit.
        int oids[] = new int[255];
        if (contentLength == 0) {
            throw new Pop3Exception(446, "Error decoding.");
        }
        int remaining = contentLength;
        for (int idx = 0; remaining > 0;) {
            int tmpval = 0;
            // Each byte adds 7 bits, and a set high bit means more bytes follow; for example, 0x86
            // 0x48 gives 6*128+72 = 840.
            do {
                int b = data[idx++] & 0xff;
                // This check fails when the top 7 bits are already in use, because the next shift
                // would push bits out of the int.
                if ((tmpval & 0xfe000000) != 0) {
                    throw new Pop3Exception(446, "Error decoding: subidentifier too loong.");
                }
                tmpval = (tmpval << 7) + (b & 0x7f);
                remaining--;
                val = b;
            }
            while ((val & 0x80) != 0);
            if (count == 255) {
                throw new Pop3Exception(446, "Error decoding: MaxObjID value (255) has been reached.");
            }
            oids[count++] = tmpval;
        }

        int retOids[] = new int[count];
        System.arraycopy(oids, 0, retOids, 0, count);
        // The first value holds two numbers: below 80 it splits as v0/40 and v0%40, otherwise as 2
        // and v0-80. For example, 42 becomes 1.2, so 0x2A 0x86 0x48 decodes to "1.2.840".
        int v0 = retOids[1];
        retOids[0] = v0 < 80 ? v0 / 40 : 2;
        retOids[1] = v0 - retOids[0] * 40;
        return retOids;
    }

    private static String formatOid(int array[]) {

        StringBuffer buf = new StringBuffer();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0xffffffffL prints each number as unsigned.
            buf.append(0xffffffffL & array[i]);
            if (i < length - 1) {
                buf.append('.');
            }
        }
        return buf.toString();
    }

}
