/*
 * Encodes a sequence of RDN elements under tag 0x30, the DER SEQUENCE tag.
 */
package SelteVia;

class RdnSequenceType extends SequenceType {
    public RdnSequenceType() {
        this.tag = 0x30;
    }

    @Override
    public void encode(DerEncoder de) throws Pop3Exception {
        // Encodes the elements into a separate buffer first so the whole body can be wrapped under
        // one tag; any element that is not an RdnElement aborts encoding.
        DerEncoder temp = new DerEncoder();

        for (int i = 0; i < elements.size(); i++) {
            if (!(elements.get(i) instanceof RdnElement))
                throw new Pop3Exception(222, "Type validation error in RDNSequence.");

            ((RdnElement)elements.get(i)).encode(temp);
        }

        temp.setTag(tag);
        de.write(temp.toBytes());
    }

    @Override
    protected AbstractRecordEncoder newRdnElement() {
        return new RdnElement();
    }
}
