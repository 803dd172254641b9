/*
 * Encodes two EncodedField values, pa then lm, inside one tagged container and decodes them back
 * in the same order.
 */
package SelteVia;

class TwoStageCodec extends AbstractEncoder {

    EncodedField pa;
    EncodedField lm;

    public TwoStageCodec() {
        pa = new EncodedField();
        lm = new EncodedField();
        tag = 48;
    }

    @Override
    public void encode(ResultWriter output) {
        ResultWriter content = new ResultWriter();
        pa.encode(content);
        lm.encode(content);
        content.setTag(tag);
        output.write(content.toByteArray());
    }

    /**
     * When a field is still incomplete, this returns the position reached; decodeRemaining runs
     * only after both fields are complete.
     */
    @Override
    protected int decodeContent(byte data[], int i) {
        i = pa.decode(data, i);
        if (!pa.complete) {
            return i;
        }
        i = lm.decode(data, i);
        if (!lm.complete) {
            return i;
        } else {
            return decodeRemaining(data, i);
        }
    }
}
