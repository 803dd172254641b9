/*
 * Implements an integrity-protected encrypted data packet (tag 18, version 1). Encryption prepends
 * blockSize+2 random bytes whose last two repeat the two before them. It hashes that prefix, the
 * data and the marker bytes 0xD3 0x14, appends the digest, and encrypts the whole. Decryption
 * checks the repeated bytes to reject a wrong key, then hashes plaintext while holding back the
 * final 22 bytes (marker plus 20-byte digest) in trailerBuffer for verifyIntegrity. initDecryption
 * or initEncryption must run first, because they set cipher, blockSize and hashDigest, which every
 * later step uses.
 */
package SelteVia;

public class SymmetricIntegrityPacket extends BasePacket
{

    /**
     * Only 1 is accepted by readVersion, and readInto writes it as the first body byte.
     */
    private int version;
    /**
     * Holds the packet's ciphertext body: either what readVersion read or what encryptInto
     * produced. readInto writes it out.
     */
    private DataBuffer plainBuffer = new DataBuffer();
    /**
     * Zero until an init method sets it. processInput and flushBlocks divide by it, so they need
     * an init call first.
     */
    private int blockSize;
    private BlockTransform cipher;
    /**
     * When encrypting, this holds the random prefix until flushBlocks sends it. When decrypting,
     * it holds plaintext that initDecryption decrypted beyond the prefix.
     */
    private DataBuffer headerBuffer = new DataBuffer();
    /**
     * Decrypted bytes still to be hashed or output. The last 22 are always held back as a possible
     * marker and digest.
     */
    private DataBuffer trailerBuffer = new DataBuffer();

    /**
     * Ciphertext left over between processInput calls because it did not fill a whole block.
     * bufferedLength counts the valid bytes.
     */
    private byte[] inputBuffer = new byte[262144];
    private int bufferedLength;
    Digest hashDigest;

    public SymmetricIntegrityPacket()
    {
        setTag(18);
        version = 0x01;
        blockSize = 0;
        bufferedLength = 0;
    }

    public int getVersion()
    {
        ensureParsed();
        return version;
    }

    public byte[] getData()
    {
        ensureParsed();
        return plainBuffer.getBytes();
    }

    public int getDataLength()
    {
        ensureParsed();
        return plainBuffer.size();
    }

    @Override
    public int getMinChunk()
    {
        return 1;
    }

    public void initDecryption(byte[] key, int offset, int length) throws HttpErrorException
    {
        try {
            SymmetricAlgorithm spec = CryptoUtil.createSpec(length);
            CryptoUtil.setMode(spec, 4);
            CryptoUtil.setOption(spec, 1);
            blockSize = CryptoUtil.getKeySize(spec) / 8;
            cipher = spec.createDecryptor(key, new byte[blockSize]);
            DataBuffer result = new DataBuffer();

            // nLen is the prefix length. With a 16-byte block it is 18, and up to 32 bytes (two
            // blocks) are decrypted to check it.
            int nLen = blockSize + 2;
            byte[] input = new byte[blockSize * 2];
            int nActual;
            if (isStreamed())
            {
                int pos = 0;
                nActual = readBytes(input, blockSize * 2);
                nActual = CryptoUtil.limit(blockSize * 2, nActual);
            }
            else
            {
                nActual = CryptoUtil.limit(blockSize * 2, getDataLength());
                CryptoUtil.copyBytes(getData(), 0, input, 0, nActual);
            }

            // Fewer bytes than the prefix means the key check below cannot be made.
            if (nActual < nLen)
                throw new HttpErrorException(0x82, "No enought data.");

            // Decrypt the random data
            byte[] decrypted = new byte[nActual];
            cipher.transformInto(input, 0, nActual, decrypted, 0);
            result.set(decrypted);

            // Check the result with the init vector
            if (result.byteAt(nLen - 3) != result.byteAt(nLen - 1) || result.byteAt(nLen - 4) != result.byteAt(nLen - 2))
                throw new HttpErrorException(0x82, "The key is invalid.");

            // Reached only if the last two prefix bytes repeat the two before them. With blockSize
            // 16, bytes 17 and 16 must equal bytes 15 and 14.
            hashDigest = CryptoUtil.createDigest(2);
            // The prefix is hashed first, so the later plaintext continues the same digest.
            CryptoUtil.updateDigest(hashDigest, result.getBytes(), nLen);

            headerBuffer.write(result);
            // After the discard, only plaintext past the prefix remains. For example, 32 decrypted
            // bytes minus 18 leaves 14.
            headerBuffer.discard(nLen);

            // Move all data to the buffer in streaming
            if (isStreamed())
            {
                // When streaming, these bytes are moved to trailerBuffer so processInput outputs
                // and hashes them with the data that follows.
                trailerBuffer.write(headerBuffer);
                headerBuffer.clear();
            }
        }
        catch (Exception e)
        {
            throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
        }
    }

    public void decryptInto(byte[] key, int offset, int length, DataBuffer buffer) throws HttpErrorException
    {
        try
        {
            initDecryption(key, offset, length);

            // Equals nActual: the 14 leftover bytes plus 16 plus 2 gives 32. The transform
            // therefore starts right after the ciphertext initDecryption already decrypted.
            int headerLen = headerBuffer.size() + blockSize + 2;

            // Decrypt data.
            buffer.write(headerBuffer);
            buffer.write(cipher.transform(getData(), headerLen, (getDataLength()-headerLen)));

            // The last 22 bytes (0xD3 0x14 and the digest) are left out of the hash here; they
            // move to trailerBuffer for verifyIntegrity, which hashes the two marker bytes, and
            // are removed from the output.
            CryptoUtil.appendToDigest(hashDigest, buffer.getBytes(), buffer.size() - 22);
            trailerBuffer.set(buffer.slice(buffer.size()-22), 22);
            buffer.truncate(buffer.size() - 22);
        }
        catch (Exception e) {
            throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
        }
    }

    public void initEncryption(byte[] key, int offset, int length)
    {
        try
        {
            SymmetricAlgorithm spec = CryptoUtil.createSpec(length);
            CryptoUtil.setMode(spec, 4);
            CryptoUtil.setOption(spec, 1);
            blockSize = CryptoUtil.getKeySize(spec) / 8;
            DataBuffer result = new DataBuffer();
            // Generate random data of (blockSize+2) length
            CryptoUtil.randomize(result, (blockSize+2));
            // Last two bytes repeat the two bytes before them
            result.setByteAt((result.size() - 1), result.byteAt(result.size() - 3));
            // With blockSize 16 the prefix is 18 bytes, where byte 17 copies byte 15 and byte 16
            // copies byte 14.
            result.setByteAt((result.size() - 2), result.byteAt(result.size() - 4));

            headerBuffer.write(result);
            cipher = spec.createEncryptor(key, new byte[blockSize]);
            // The digest starts empty. encryptInto hashes the prefix itself, and in streaming
            // flushBlocks hashes it together with the first output.
            hashDigest = CryptoUtil.createDigest(2);
        }
        catch (CryptoException e)
        {
            throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
        }
    }

    public void encryptInto(byte[] key, int offset, int length, byte[] data, int size)
    {
        try {
            initEncryption(key, offset, length);
            // The hash order is prefix, data, then the two marker bytes, the same order the
            // decrypting side uses.
            CryptoUtil.updateDigest(hashDigest, headerBuffer.getBytes(), headerBuffer.size());
            CryptoUtil.updateDigest(hashDigest, data, size);
            // Update a tag and length for SHA1
            byte[] securePayload = new byte[] {(byte) 211, (byte) 20};
            CryptoUtil.appendToDigest(hashDigest, securePayload, 2);

            DataBuffer scData = new DataBuffer();
            scData.write(headerBuffer.getBytes(), headerBuffer.size());
            scData.write(data, size);
            scData.write(securePayload, 2);

            // Writes the digest after the marker, so scData is prefix, data, 0xD3 0x14 and the
            // digest, and the whole sequence is encrypted in one call.
            CryptoUtil.finishDigest(hashDigest, scData);

            byte[] temp = scData.getBytes();
            plainBuffer.set(cipher.transform(temp, 0, scData.size()));
        } catch (Exception e) {
            throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
        }
    }

    public void verifyIntegrity()
            throws HttpErrorException
    {
        boolean fail = true;

        // Passes only when exactly 22 bytes remain and they start with the marker. Any other size
        // or leading bytes leaves fail true and throws.
        if (trailerBuffer.size() == 22 && trailerBuffer.byteAt(0) == '\u00d3' && trailerBuffer.byteAt(1) == '\u0014')
        {
            // Update hash with the data.
            try {
                // size-20 is 2, so only the marker bytes are hashed and the 20 digest bytes are
                // excluded.
                CryptoUtil.appendToDigest(hashDigest, trailerBuffer.getBytes(), trailerBuffer.size() - 20);
            } catch (Exception e) {
                throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
            }

            // Remove initial two bytes.
            trailerBuffer.discard(2);

            DataBuffer result = new DataBuffer();
            CryptoUtil.finishDigest(hashDigest, result);
            // Compares the computed digest with the 20 received bytes. trailerBuffer is cleared
            // only when they match.
            fail = !result.contentEquals(trailerBuffer.getBytes(), trailerBuffer.size());
        }

        if (fail)
        {
            throw new HttpErrorException(0x7b, "The decrypted data was modified.");
        }
        trailerBuffer.clear();
    }

    @Override
    protected void readInto(DataBuffer data)
            throws HttpErrorException
    {
        writeInt(data, version, 1);
        // An empty body is rejected unless this is the last packet.
        if (!isLastPacket() && plainBuffer.size() <= 0)
            throw new HttpErrorException(0x71, CryptoUtil.errorMessage(0x71));
        
        data.write(plainBuffer.getBytes(), plainBuffer.size());
    }

    @Override
    protected void readVersion()
        throws HttpErrorException
    {
        // Only version 1 is accepted, and its remaining body is read whole into plainBuffer. Any
        // other version throws with the version number in the message.
        version = readBits(1);
        switch (version)
        {
            case 1:
                plainBuffer.clear();
                readData(plainBuffer, -1);
                break;

            default:
                DataBuffer message = new DataBuffer();
                message.set("Do not support version ");
                message.write(version);
                message.write(" symmetrically encrypted integrity protected data packet.");
                throw new HttpErrorException(0x6c, message.asString());
        }
    }

    @Override
    protected void processInput()
            throws HttpErrorException
    {
        // Reset the positions
        position = 0;
        outputLength = 0;
        // This local buffer shadows the field. It holds only this call's read, while
        // this.inputBuffer keeps the pending ciphertext.
        byte[] inputBuffer = new byte[131072];
        boolean lastChunk = !hasMoreInput();
        int nLength = 0;

        nLength = readBytes(inputBuffer, inputBuffer.length);
        // Nothing left to read also marks this as the last chunk.
        if (!lastChunk && getRemaining() == 0)
            lastChunk = true;

        if (nLength > 0) {
            // Append the read data to the pending input.
            CryptoUtil.copyBytes(inputBuffer, 0, this.inputBuffer, bufferedLength, nLength);
            bufferedLength += nLength;
        }

        if (bufferedLength > 0)
        {
            try
            {
                // Rounds down to whole blocks. For example, 37 pending bytes with blockSize 16
                // gives 32.
                int nFullBlockLength = (bufferedLength / blockSize) * blockSize;
                // On the last chunk every pending byte, including a partial block, is decrypted at
                // once. Otherwise only whole blocks are decrypted, and the remainder waits for
                // more input.
                if (lastChunk && (nFullBlockLength + outputLength) < inputBuffer.length)
                {
                    // Decrypt the last trailer
                    trailerBuffer.write(cipher.transform(this.inputBuffer, 0, bufferedLength));
                    bufferedLength = 0;
                }
                else
                {
                    byte[] processed = new byte[nFullBlockLength];
                    cipher.transformInto(this.inputBuffer, 0, nFullBlockLength, processed, 0);
                    trailerBuffer.write(processed, nFullBlockLength);

                    if (nFullBlockLength < bufferedLength)
                    {
                        // Moves the partial block to the front. In the 37-byte example, 5 bytes
                        // stay pending.
                        CryptoUtil.copyBytes(this.inputBuffer, nFullBlockLength, this.inputBuffer, 0, (bufferedLength - nFullBlockLength));
                        bufferedLength -= nFullBlockLength;
                    }
                    else {
                        bufferedLength = 0;
                    }
                }
            } catch (Exception e)
            {
                throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
            }
        }

        // Move some decrypted data to the output buffer.
        if (trailerBuffer.size() > 22)
        {
            // Move all data except the last 22 bytes.
            CryptoUtil.copyBytes(trailerBuffer.getBytes(), 0, outputBuffer, outputLength, trailerBuffer.size()-22);
            outputLength += trailerBuffer.size()-22;

            try {
                // The bytes copied to output are the only ones hashed. For example, with 100
                // decrypted bytes, 78 are output and hashed and 22 wait for verifyIntegrity.
                CryptoUtil.updateDigest(hashDigest, trailerBuffer.getBytes(), trailerBuffer.size()-22);
            } catch (CryptoException e) {
                throw new HttpErrorException(e, 0x82, CryptoUtil.errorMessage(0x82));
            }

            // Discard only data which was used to update hash.
            trailerBuffer.discard(trailerBuffer.size()-22);
        }
    }

    @Override
    protected void flushBlocks()
            throws HttpErrorException
    {
        DataBuffer result = new DataBuffer();
        byte[] data = outputBuffer;
        int length = outputLength;

        // On the first flush the random prefix is placed before the output and then cleared, so it
        // is sent and hashed only once.
        if (headerBuffer.size() > 0)
        {
            result.write(headerBuffer.getBytes(), headerBuffer.size());
            headerBuffer.clear();
            result.write(outputBuffer, outputLength);

            data = result.getBytes();
            length = result.size();
        }

        // For example, an 18-byte prefix plus 40 output bytes with blockSize 16 gives 48 bytes
        // hashed, encrypted and emitted, with 10 left over.
        int nCompleted = (length / blockSize) * blockSize;
        if (nCompleted > 0)
        {
            byte[] block = new byte[nCompleted];
            try {
                CryptoUtil.updateDigest(hashDigest, data, nCompleted);
                cipher.transformInto(data, 0, nCompleted, block, 0);
            } catch (Exception e) {
                throw new HttpErrorException(e, 0x7b, CryptoUtil.errorMessage(0x7b));
            }
            emit(block, nCompleted);
        }

        outputLength = length - nCompleted;
        // The leftover partial block moves to the start of outputBuffer for the next flush or for
        // finishEncryption.
        CryptoUtil.copyBytes(data, nCompleted, outputBuffer, 0, outputLength);
    }

    @Override
    protected void finishEncryption()
            throws HttpErrorException
    {
        DataBuffer result = new DataBuffer();
        try
        {
            DataBuffer part1 = new DataBuffer();

            // Remaining unflushed plaintext is hashed and encrypted here together with the marker
            // and digest, even if it is not a whole block.
            if (outputLength > 0) {
                part1.write(outputBuffer, outputLength);
                // Update hash of the original data.
                CryptoUtil.updateDigest(hashDigest, outputBuffer, outputLength);
            }
            // Update a tag and length for SHA1
            byte[] posPart = new byte[]{(byte)0xd3, (byte)0x14};
            // Update hash for two bytes.
            CryptoUtil.appendToDigest(hashDigest, posPart, 2);
            part1.write(posPart, 2);

            // Get final hash
            CryptoUtil.finishDigest(hashDigest, part1);
            // The final ciphertext is the leftover data, then 0xD3 0x14, then the digest that
            // finishDigest wrote into part1.
            result.set(cipher.transform(part1.getBytes(), 0, part1.size()));
        } catch (Exception e)
        {
            throw new HttpErrorException(e, 0x7b, CryptoUtil.errorMessage(0x7b));
        }
        emit(result.getBytes(), result.size());
    }

    @Override
    public String toString()
    {
        super.toString();
        builder.append("\r\n\tVersion: ");
        builder.append(getVersion());
        builder.append("\r\n\tEncrypted Data: ");
        // Dumps bytes only for a non-streamed packet that is not the last one. Otherwise it prints
        // a placeholder, followed by the remaining length when streamed.
        if (!isStreamed() && !isLastPacket())
            CryptoUtil.dump(getData(), getDataLength(), builder);
        else
        {
            builder.append("[Dynamic Data]");
            if (isStreamed())
            {
                builder.append(", len = ");
                builder.append(getRemaining());
            }
        }
        return builder.asString();
    }
}
