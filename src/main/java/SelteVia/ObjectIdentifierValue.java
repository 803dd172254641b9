package SelteVia;

/**
 * BER OBJECT IDENTIFIER, tag 6. The value is kept as dotted text.
 */
class ObjectIdentifierValue extends FieldBase {

    String oidString; // always in "direct" format - eg "1.2.3.4.567"

    public ObjectIdentifierValue() {
        this.tagNumber = 6;
    }

    @Override
    public void writeTo(ResultWriter resultWriter) throws HttpErrorException {
        resultWriter.writeOid(oidString, tagNumber);
    }

    @Override
    protected void decodeValue() {
        int[] subIds = decodeSubIds();
        oidString = formatOid(subIds);
    }

    private int[] decodeSubIds() throws HttpErrorException {
        int i, index;
        // Slot 0 stays free for the first sub-identifier, which is split out of slot 1 at the end.
        int count = 1; // subId 0 will be specified at the end

        int[] decodedSubIDs = new int[255];
        int octet;


        // An empty value has no sub-identifiers and is rejected.
        if (dataLength == 0) {
            throw new HttpErrorException(446, "Error decoding.");
        }

        // The first 2 sub-identifiers are encoded as a single value -
        // 40 * value1 + value2. This is further encoded using base 128
        // with high bit cleared and the most significant first.

        for (index = 0, i = dataLength; i > 0; ) {
            int subId = 0;
            do {
                octet = data[index++] & 0xFF;
                // If any of the top 7 bits are set, the next shift by 7 would overflow 32 bits.
                if ((subId & 0xFE000000) != 0) {
                    throw new HttpErrorException(446,
                            "Error decoding: subidentifier too loong.");
                }
                subId = (subId << 7) + (octet & ~0x80);
                i--;
            } while ((octet & 0x80) != 0);
            // At most 254 encoded sub-identifiers fit after slot 0.
            if (count == 255) {
                throw new HttpErrorException(446,
                        "Error decoding: MaxObjID value (255) has been reached.");
            }
            decodedSubIDs[count++] = subId;
        }

        int[] newObjID = new int[count];
        System.arraycopy(decodedSubIDs, 0, newObjID, 0, count);

        // Place the 1st subidentifier where it goes
        int firstPair = newObjID[1];
        // For example, bytes 2A 03 decode to 42 and 3. 42 splits into 1 and 2, giving "1.2.3".
        newObjID[0] = (firstPair < 80 ? firstPair / 40 : 2);
        newObjID[1] = (firstPair - newObjID[0] * 40);
        return newObjID;
    }

    private static String formatOid(int[] oid) {
        StringBuffer buf = new StringBuffer();
        int n = oid.length;
        for (int i = 0; i < n; i++) {
            // Masked to unsigned, so a sub-identifier with the top bit set prints as positive.
            long x = ((long) oid[i]) & 0xFFFFFFFFL;
            buf.append(x);
            if (i < n - 1) {
                buf.append('.');
            }
        }
        return buf.toString();
    }

}
