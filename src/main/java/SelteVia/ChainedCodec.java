/*
 * Encodes three FieldWriter stages in order into one buffer wrapped under tag 48, and decodes them
 * back in the same order, stopping at the first stage that is not found.
 */
package SelteVia;

class ChainedCodec extends AbstractEncoder
{
    FieldWriter firstStage = new FieldWriter();
    FieldWriter secondStage = new FieldWriter();
    FieldWriter thirdStage = new FieldWriter();

    public ChainedCodec() {
        this.tag = 48;
    }

    @Override
    public void encode(ResultWriter builder) throws ValidationException
    {
        // The stages go into a separate builder so wrap applies the tag to all three together
        // before the bytes reach builder.
        ResultWriter combinedBuilder = new ResultWriter();
        this.firstStage.encode(combinedBuilder);
        this.secondStage.encode(combinedBuilder);
        this.thirdStage.encode(combinedBuilder);
        combinedBuilder.wrap(this.tag);
        builder.append(combinedBuilder.toByteArray());
    }

    // each stage is read only when the previous one was found
    @Override
    protected int decode(byte[] src, int start)
    {
        int offset = this.firstStage.read(src, start);
        if (!this.firstStage.found) {
            return offset;
        }
        offset = this.secondStage.read(src, offset);
        if (!this.secondStage.found) {
            return offset;
        }
        offset = this.thirdStage.read(src, offset);
        if (!this.thirdStage.found) {
            return offset;
        }
        // finishDecode runs only after all three stages were found, starting at the offset after
        // the third.
        return finishDecode(src, offset);
    }
}
