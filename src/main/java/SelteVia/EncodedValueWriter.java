/*
 * Encodes and decodes a record made of a tag field, a length field and a content field, optionally
 * followed by a field with tag 160, all wrapped in the outer tag set in the constructor. Writing
 * and decoding take the fields in the same order. The padded flag carries across decodes the
 * decision about whether the optional field is present.
 */
package SelteVia;

class EncodedValueWriter extends AbstractEncoder
{
    TagFieldEncoder tagEncoder = new TagFieldEncoder();
    LengthFieldEncoder lengthEncoder = new LengthFieldEncoder();
    ContentFieldEncoder contentEncoder = new ContentFieldEncoder();
    
    /**
     * Optional trailing field; it starts absent and checkPadding turns it on when decoding finds
     * its tag after the content.
     */
    OptionalFieldEncoder lengthStrategy = new OptionalFieldEncoder();
    
    /**
     * Set after the first presence check, so later decodes keep that decision instead of peeking
     * again.
     */
    private boolean padded = false;

    public EncodedValueWriter()
    {
        super();
        
        tag = 0x30;
        
        lengthStrategy.setPresent(false);
        lengthStrategy.tag = 160;        
    }
    
    @Override
    public void writeTo(ResultWriter writer) throws ValidationException
    {
        ResultWriter tempWriter = new ResultWriter();
        tagEncoder.writeTo(tempWriter);
        lengthEncoder.writeTo(tempWriter);
        contentEncoder.writeTo(tempWriter);

        // The optional field goes last, after content, matching the position where nextOffset
        // looks for it.
        if (lengthStrategy.isPresent())
        {
            lengthStrategy.setExplicitTag(160);
            lengthStrategy.writeTo(tempWriter);
        }
        tempWriter.wrapWithTag(tag);
        writer.write(tempWriter.toByteArray());
    }

    @Override
    protected int nextOffset(byte[] source, int startPos)
    {
        // End of this record as given by the inherited length; content ending exactly here means
        // no optional field follows.
        int maxPos = startPos + length;
        int remaining = 0;

        // tag
        remaining = tagEncoder.decode(source, startPos);
        // Each decode returns the next position. At the first field that fails to decode, the
        // position it returned is passed straight back without finishDecode.
        if (tagEncoder.decoded)
        {
            // length
            startPos = remaining;
            remaining = lengthEncoder.decode(source, startPos);
            if (lengthEncoder.decoded)
            {
                // content
                startPos = remaining;
                remaining = contentEncoder.decode(source, startPos);
                if (contentEncoder.decoded)
                {
                    if (remaining == maxPos)
                        return finishDecode(source, remaining);
                    if (!padded)
                    {
                        // At the end of the buffer nothing can follow, so the position is returned
                        // without finishDecode and padded stays false, letting a later call peek
                        // again.
                        if (remaining >= source.length)
                            return remaining;
                        checkPadding(source, remaining);
                    }
                    if (lengthStrategy.isPresent())
                    {
                        remaining = lengthStrategy.decode(source, remaining);
                    }
                    return finishDecode(source, remaining);
                }
            }
        }
        return remaining;
    }
    
    private void checkPadding(byte[] source, int startPos)
    {
        if (peekTag(source, startPos) == 160)
            lengthStrategy.setPresent(true);
        padded = true;
    }
}
