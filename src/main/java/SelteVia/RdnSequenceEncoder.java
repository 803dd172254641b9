/*
 * Writes a sequence whose items must all be RdnEncoder instances, wrapping their joined encodings
 * in this encoder's tag; createItem makes new items of that same type.
 */
package SelteVia;

class RdnSequenceEncoder extends SequenceBase
{
    public RdnSequenceEncoder()
    {
        super();
        tag = 0x30;
    }

    @Override
    public void writeTo(ResultWriter writer) throws ValidationException
    {
        ResultWriter tempWriter = new ResultWriter();

        for (int i = 0; i < items.size(); i++)
        {
            // A wrong type stops the write with code 222. Nothing reaches the caller's writer,
            // since output goes there only after every item has been written.
            if (!(items.get(i) instanceof RdnEncoder))
                throw new ValidationException(222, "Type validation error in RDNSequence.");
            ((RdnEncoder)items.get(i)).writeTo(tempWriter);
        }
        tempWriter.wrapWithTag(tag);
        writer.write(tempWriter.toByteArray());
    }
    
    @Override
    protected AbstractEncoder createItem()
    {
        return new RdnEncoder();
    }

}
