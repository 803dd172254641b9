/*
 * Runs the ECB, CBC-encrypt, OFB and CFB-encrypt chaining loops over a single-block primitive that
 * subclasses supply through processBlock. The chaining loops share the inherited workBlock and iv
 * buffers. doFinal validates bounds, optionally pads the input to whole blocks, and hands it to
 * transformInto. Each chaining mode copies its final register back into iv, so a later call
 * continues the same chain.
 */
package SelteVia;

abstract class BlockCipherMode extends CipherBase {
    protected BlockCipherMode(byte[] keyData, int blockSize, int ivSize, int modeCode,
                              int paddingCode) {
        super(keyData, blockSize, ivSize, modeCode, paddingCode);
    }

    /** Handle ECB mode encryption and decryption. */
    @Override
    protected void processEcb(byte[] srcBuf, int srcOffset, int byteCount,
                              byte[] destBuf, int destOffset)
        throws Exception {

        // Copies whole blocks only, so callers pass a byteCount that is a multiple of blockSize.
        while (byteCount > 0) {
            System.arraycopy(srcBuf, srcOffset, workBlock, 0, blockSize);
            srcOffset += blockSize;
            processBlock();
            System.arraycopy(workBlock, 0, destBuf, destOffset, blockSize);
            destOffset += blockSize;
            byteCount -= blockSize;
        }
    }

    /** Handle CBC mode encryption. */
    @Override
    protected void processCbcEncrypt(byte[] srcBuf, int srcOffset, int byteCount,
                              byte[] destBuf, int destOffset)
        throws Exception {

        // The register starts as the IV; after each block it holds that block's ciphertext, which
        // is then XORed with the next plaintext block.
        System.arraycopy(iv, 0, workBlock, 0, blockSize);

        while (byteCount > 0) {
            for (int i = 0; i < blockSize; i++)
                workBlock[i] ^= srcBuf[srcOffset++];
            processBlock();
            System.arraycopy(workBlock, 0, destBuf, destOffset, blockSize);
            destOffset += blockSize;
            byteCount -= blockSize;
        }

        // Saving the last ciphertext block as the IV lets the next call continue the chain instead
        // of restarting it.
        System.arraycopy(workBlock, 0, iv, 0, blockSize);
    }

    /** XOR the input with the repeatedly transformed register; the register is not fed with the input. */
    @Override
    protected void processOfb(byte[] srcBuf, int srcOffset, int byteCount,
                              byte[] destBuf, int destOffset)
        throws Exception {

        System.arraycopy(iv, 0, workBlock, 0, blockSize);

        // The register is only ever encrypted, never mixed with input, so the keystream does not
        // depend on the data and this loop both encrypts and decrypts.
        while (byteCount > 0) {
            processBlock();
            // Allows a short final block: with blockSize 8 and byteCount 13, the second pass uses
            // only 5 keystream bytes.
            int c = Math.min(byteCount, blockSize);
            for (int i = 0; i < c; i++, byteCount--) {
                destBuf[destOffset++] = (byte)(workBlock[i] ^ srcBuf[srcOffset++]);
            }
        }

        System.arraycopy(workBlock, 0, iv, 0, blockSize);
    }

    /** Handle CFB mode encryption. */
    @Override
    protected void processCfbEncrypt(byte[] srcBuf, int srcOffset, int byteCount,
                              byte[] destBuf, int destOffset)
        throws Exception {

        System.arraycopy(iv, 0, workBlock, 0, blockSize);

        while (byteCount > 0) {
            processBlock();
            int c = Math.min(byteCount, blockSize);
            for (int i = 0; i < c; i++, byteCount--) {
                byte b = (byte)(workBlock[i] ^ srcBuf[srcOffset++]);
                // Feeding each ciphertext byte back into the register makes the next keystream
                // block depend on the output produced so far.
                workBlock[i] = b;
                destBuf[destOffset++] = b;
            }
        }

        System.arraycopy(workBlock, 0, iv, 0, blockSize);
    }

    /** The algorithm is specified by the subclass. */
    protected abstract void processBlock() throws Exception;

    @Override
    public byte[] doFinal(byte[] src, int offset, int count) throws Exception {
        if (offset + count > src.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }

        // rem is the size of the trailing partial block; for example, count 13 with blockSize 8
        // gives 5.
        int rem = count % blockSize;
        // Variants 3 and 4 skip both the padding check and the padding step, so their input goes
        // through unchanged.
        if (variant != 4 && variant != 3) {
            // if last block is not a full block then padding mode must not be set to "None"
            if (rem > 0 && paddingMode == 1) {
                throw new Exception(
                        "Length is not a multiple of InputBlockSize and Padding is set to None.");
            }

            if (paddingMode != 1) {
                // rem becomes the number of pad bytes. With blockSize 8, count 13 gets 3 bytes.
                // Under mode 2, count 16 gets a full extra block of 8. Under mode 3 (zeros), count
                // 16 gets none.
                rem = (paddingMode == 3 && rem == 0) ? 0 : blockSize - rem;
                if (rem > 0) {
                    // copy source stream to modifiable array including room for needed padding
                    byte[] input = new byte[count + rem];
                    System.arraycopy(src, offset, input, 0, count);
                    byte padByte = 0;

                    switch (paddingMode) {
                    case 2: // PKCS7
                        // PKCS7 writes the pad length into every pad byte, so 3 pad bytes each
                        // hold 3; other codes fall through to zero bytes.
                        padByte = (byte) rem;
                        break;

                    case 3: // Zeros
                        padByte = 0;
                        break;

                    default:
                        break;
                    }

                    for (int i = count; i < count + rem; i++) {
                        input[i] = padByte;
                    }

                    src = input;
                    offset = 0;
                    count += rem;
                }
            }
        }

        // create output array sized to match input (after padding)
        byte[] dest = new byte[count];
        // dest has the padded length, so the output can be one block longer than the caller's
        // count.
        transformInto(src, offset, count, dest, 0);
        return dest;
    }
}
