/*
 * Runs a byte stream through aesEngine in 16-byte blocks and writes it to another ByteSink3. The
 * constructor derives the keys through ZipAesKeys and writes the salt and password verifier ahead
 * of any data. writeBytes processes whole blocks, feeds the processed bytes to hmac and passes
 * them on, keeping any remainder in blockBuffer. finish or flush handles the last partial block
 * and appends 10 bytes of the MAC. close only closes the wrapped sink, so one of those must come
 * first.
 */
package SelteVia;

import java.io.IOException;

class ZipAesOutputStream implements ByteSink3 {
    public static final int BLOCK_SIZE = 16;
    ByteSink3 out = null;
    byte[] aesKey = null;
    byte[] macKey = null;
    byte[] salt = null;
    byte[] passwordVerifier = null;
    AesEngine aesEngine = null;
    HmacEngine hmac = null;
    /**
     * Counts only the salt, the verifier and the 10-byte MAC trailer; writeBytes does not add the
     * data bytes.
     */
    int byteCount = 0;
    /**
     * Set once the trailer is written; a later writeBytes or flush then throws.
     */
    boolean closed = false;
    byte[] blockBuffer = new byte[BLOCK_SIZE];
    /**
     * Number of bytes waiting in blockBuffer, always below 16 between calls.
     */
    int bufferedLength = 0;

    private void initialize(int size, byte[] bArr, ZipAesKeys zipAESKeys) throws Exception {
        zipAESKeys.derive(bArr, new KeyParams(size));
        this.salt = zipAESKeys.getSalt();
        this.aesKey = zipAESKeys.getAesKey();
        this.macKey = zipAESKeys.getMacKey();
        this.passwordVerifier = zipAESKeys.getPasswordVerifier();
        try {
            this.aesEngine = new AesEngine(this.aesKey);
            this.hmac = new HmacSha1(this.macKey);
            this.hmac.init();
        } catch (Exception e) {
            throw new IOException(ErrorFormatter.getMessage(e));
        }
    }

    public ZipAesOutputStream(ByteSink3 byteSink, int size, byte[] bArr, ZipAesKeys aesKeys) throws IOException {
        this.out = byteSink;
        try {
            initialize(size, bArr, aesKeys);
        } catch (Exception e) {
            throw new IOException(ErrorFormatter.getMessage(e));
        }
        byteSink.writeBytes(this.salt, 0, this.salt.length);
        byteSink.writeBytes(this.passwordVerifier, 0, this.passwordVerifier.length);
        this.byteCount += this.salt.length + this.passwordVerifier.length;
    }

    public int getByteCount() {
        return this.byteCount;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void writeBytes(byte[] bArr, int start, int length) throws IOException {
        int min;
        if (this.closed) {
            throw new IOException("Zip AES output was already finished.");
        }
        try {
            // A partly filled block is topped up first. With 10 bytes buffered and 20 new ones, 6
            // complete the block, which is processed and written, and the other 14 are buffered.
            if (this.bufferedLength > 0) {
                min = 0;
                int i = BLOCK_SIZE - this.bufferedLength;
                if (length < i) {
                    i = length;
                }
                System.arraycopy(bArr, start, this.blockBuffer, this.bufferedLength, i);
                this.bufferedLength += i;
                if (this.bufferedLength == BLOCK_SIZE) {
                    this.aesEngine.process(this.blockBuffer);
                    byte[] bArr2 = new byte[this.blockBuffer.length];
                    this.hmac.update(this.blockBuffer, 0, this.blockBuffer.length, bArr2, 0);
                    this.out.writeBytes(this.blockBuffer, 0, BLOCK_SIZE);
                    this.bufferedLength = 0;
                }
                start += i;
                length -= i;
            }
            if (length > 0) {
                // Only a multiple of 16 is processed directly: 37 new bytes give min 32, leaving 5
                // in blockBuffer.
                min = length - (length % BLOCK_SIZE);
                if (min > 0) {
                    // Works on the range returned by copyRange rather than on bArr itself.
                    byte[] a = Base64Encoder.copyRange(bArr, start, min);
                    this.aesEngine.process(a);
                    this.hmac.update(a, 0, a.length, a, 0);
                    this.out.writeBytes(a, 0, a.length);
                }
                System.arraycopy(bArr, start + min, this.blockBuffer, 0, length % BLOCK_SIZE);
                this.bufferedLength = length % BLOCK_SIZE;
            }
        } catch (Exception e) {
            throw new IOException(ErrorFormatter.getMessage(e));
        }
    }

    @Override
    public void writeByte(int i) throws IOException {
        writeBytes(new byte[]{(byte) i}, 0, 1);
    }

    public ByteSink3 finish() throws IOException {
        // Calling finish after the stream is closed just returns the wrapped sink.
        if (!this.closed) {
            finishEncryption();
        }
        return this.out;
    }

    private void finishEncryption() throws IOException {
        try {
            if (this.bufferedLength > 0) {
                // The whole 16-byte buffer is processed, but only the first bufferedLength bytes
                // go to the MAC and the output, so the last block is written short.
                this.aesEngine.process(this.blockBuffer);
                this.hmac.update(this.blockBuffer, 0, this.bufferedLength, this.blockBuffer, 0);
                this.out.writeBytes(this.blockBuffer, 0, this.bufferedLength);
            }
            this.hmac.doFinal(CipherConstants.BLOCK_MODE, 0, 0);
            byte[] b = CryptoUtil.getMac(this.hmac);
            // Only the first 10 bytes of the MAC are written as the trailer.
            this.out.writeBytes(b, 0, 10);
            this.byteCount += 10;
            this.closed = true;
        } catch (Exception e) {
            throw new IOException(ErrorFormatter.getMessage(e));
        }
    }

    @Override
    public void flush() throws IOException {
        // flush ends the stream by finishing encryption and writing the trailer, so a second flush
        // or any later write fails.
        if (!this.closed) {
            finishEncryption();
            return;
        }
        throw new IOException("Zip AES output was already finished.");
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }

    @Override
    public void writeString(String value) throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public boolean isSupported(String method) throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public void reset() throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
