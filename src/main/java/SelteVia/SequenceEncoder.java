/*
 * Encodes a key field followed by a value field inside one tagged wrapper, and decodes them in the
 * same order.
 */
package SelteVia;

class SequenceEncoder extends AbstractRecordEncoder
{
    RecordFieldEncoder keyEncoder = new RecordFieldEncoder();
    RecordFieldEncoder valueEncoder = new RecordFieldEncoder();
    
    public SequenceEncoder()
    {
        super();
        tag = 0x30;
        
    }

    @Override
    public void writeTo(RecordWriter writer)
    {
        RecordWriter tempWriter = new RecordWriter();
        // Key before value; skipElement reads them back in this order.
        keyEncoder.writeTo(tempWriter);
        valueEncoder.writeTo(tempWriter);
        tempWriter.wrapWithTag(tag);
        writer.write(tempWriter.toByteArray());
    }

    @Override
    protected int skipElement(byte[] source, int startPos)
    {
        int remaining = 0;

        // Value decoding starts where the key ended. If either field fails, the position reached
        // so far is returned without finishDecode.
        remaining = keyEncoder.decode(source, startPos);
        if (keyEncoder.decoded)
        {
            startPos = remaining;
            remaining = valueEncoder.decode(source, startPos);
            if (valueEncoder.decoded)
            {
                return finishDecode(source, remaining);
            }
        }
        return remaining;
    }
}
