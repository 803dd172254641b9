/*
 * Encodes and decodes a message as a prefix element followed by a suffix element. encode builds
 * both into a scratch buffer, sets a header length of 48 on it, then appends its contents to the
 * caller's buffer. decode detaches a buffer, prepares it, and reads the two parts in the same
 * order before finishing.
 */
package SelteVia;

class ChainedCodec4 extends StructuredBase {
    ElementCodec prefixCodec = new ElementCodec();
    SuffixCodec suffixCodec = new SuffixCodec();

    public ChainedCodec4() {
        headerLength = 48;
    }

    @Override
    public void encode(MessageBuffer buffer) throws ErrorFormatter {
        MessageBuffer temp = new MessageBuffer();
        prefixCodec.encode(temp);
        suffixCodec.encode(temp);
        temp.setHeaderLength(headerLength);
        
        buffer.writeBytes(temp.getBuffer(),
                              temp.getStart(),
                              temp.getEnd(),
                              temp.getLimit());
    }
    
    @Override
    public void decode(MessageBuffer buffer) throws ErrorFormatter {
        MessageBuffer temp = buffer.detach();
        prepareBuffer(temp);
        prefixCodec.decode(temp);
        suffixCodec.decode(temp);
        temp.finish();
    }
}
