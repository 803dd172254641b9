/*
 * Computes a 256-bit digest over bytes in 64-byte blocks, keeping eight 32-bit words of chaining
 * state. update copies bytes into buffer and counts bits. Each full buffer goes through
 * processBlock, which mixes it into state and rewinds bufferOffset. digestBytes pads the tail
 * through padBuffer only once, marks the digest finished and serialises state big-endian into
 * output. clone copies the running progress into a fresh instance so that the copy can continue
 * independently.
 */
package SelteVia;

public class Sha256Digest2 extends DigestBase {
    /**
     * One constant per round, added in round i11 of the 64-round loop in processBlock.
     */
    public static final int[] ROUND_CONSTANTS = {1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};
    protected int[] state;
    private int bufferOffset;
    private byte[] buffer;
    /**
     * countHigh and countLow form a 64-bit message length in bits: countLow grows by 8 per byte
     * and carries into countHigh when it wraps to 0.
     */
    private int countHigh;
    private int countLow;
    private boolean finished;
    /**
     * Set once the bit count wraps past 64 bits; from then on update consumes no further bytes.
     */
    private boolean overflowed;

    public Sha256Digest2() {
        this.state = new int[8];
        this.bufferOffset = 0;
        this.buffer = new byte[64];
        this.countHigh = 0;
        this.countLow = 0;
        this.finished = false;
        this.overflowed = false;
        
        this.digestBitLength = 256;
        try {
            reset();
        } catch (Exception e) {
        }
    }

    /**
     * Copies element by element into the target's own arrays, so the two instances do not share
     * buffer or state.
     */
    protected void copyTo(Sha256Digest2 sHA256Digest) {
        for (int i = 0; i < this.state.length; i++) {
            sHA256Digest.state[i] = this.state[i];
        }
        sHA256Digest.bufferOffset = this.bufferOffset;
        for (int i2 = 0; i2 < this.buffer.length; i2++) {
            sHA256Digest.buffer[i2] = this.buffer[i2];
        }
        sHA256Digest.countHigh = this.countHigh;
        sHA256Digest.countLow = this.countLow;
        sHA256Digest.finished = this.finished;
        sHA256Digest.overflowed = this.overflowed;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The constructor resets the new instance, then copyTo overwrites that with this digest's
        // progress.
        Sha256Digest2 sHA256Digest = new Sha256Digest2();
        copyTo(sHA256Digest);
        return sHA256Digest;
    }

    @Override
    public void reset() throws DigestException {
        this.countLow = 0;
        this.countHigh = 0;
        this.bufferOffset = 0;
        this.state[0] = 1779033703;
        this.state[1] = -1150833019;
        this.state[2] = 1013904242;
        this.state[3] = -1521486534;
        this.state[4] = 1359893119;
        this.state[5] = -1694144372;
        this.state[6] = 528734635;
        this.state[7] = 1541459225;
        this.finished = false;
        this.overflowed = false;
    }

    private int rotateRight(int i, int i2) {
        return (i >>> i2) | (i << (32 - i2));
    }

    @Override
    protected byte[] digestBytes() {
        // Padding runs only on the first call. Buffer and counts are then cleared, leaving state
        // as the only record of the message.
        if (!this.finished) {
            padBuffer();
            for (int i = 0; i < this.buffer.length; i++) {
                this.buffer[i] = 0;
            }
            this.countLow = 0;
            this.countHigh = 0;
            this.finished = true;
        }
        this.output = new byte[(this.digestBitLength / 8)];
        for (int i2 = 0; i2 < this.output.length; i2++) {
            // Big-endian: output byte i2 takes word i2/4 shifted by 24, 16, 8 or 0 bits, so for
            // i2=5 it is state[1] >>> 16.
            this.output[i2] = (byte) (this.state[i2 >>> 2] >>> ((3 - (i2 & 3)) << 3));
        }
        return this.output;
    }

    @Override
    protected void update(byte[] input, int size, int length) {
        if(input == null) {
            throw new NullInputException("data");
        }
        
        // size is the read offset into input and length the number of bytes to take. A null input
        // is rejected before any counter changes, and reaching 64 buffered bytes triggers
        // processBlock, which sets bufferOffset back to 0.
        while (length > 0 && !this.overflowed) {
            length--;
            byte[] bArr = this.buffer;
            int i = this.bufferOffset;
            this.bufferOffset = i + 1;
            bArr[i] = input[size++];
            this.countLow += 8;
            if (this.countLow == 0) {
                this.countHigh++;
                if (this.countHigh == 0) {
                    this.overflowed = true;
                }
            }
            if (this.bufferOffset == 64) {
                processBlock();
            }
        }
    }

    // SHA-256 compression of the full 64-byte buffer into the state
    private void processBlock() {
        int[] iArr = new int[64];
        for (int i = 0; i < 16; i++) {
            // Builds 16 big-endian words; the masks strip the sign extension of Java bytes, so
            // byte -1 << 16, which is 0xFFFF0000, is masked to 0x00FF0000.
            iArr[i] = (this.buffer[i * 4] << 24) & 0xff000000;
            iArr[i] = iArr[i] | ((this.buffer[(i * 4) + 1] << 16) & 0xff0000);
            iArr[i] = iArr[i] | ((this.buffer[(i * 4) + 2] << 8) & 65280);
            iArr[i] = iArr[i] | (this.buffer[(i * 4) + 3] & 255);
        }
        // Extends the 16 words to 64 schedule words, each built from four earlier words mixed by
        // rotations and shifts.
        for (int i2 = 16; i2 < 64; i2++) {
            int sigma0 = (rotateRight(iArr[i2 - 15], 7) ^ rotateRight(iArr[i2 - 15], 18)) ^ (iArr[i2 - 15] >>> 3);
            int sigma1 = (rotateRight(iArr[i2 - 2], 17) ^ rotateRight(iArr[i2 - 2], 19)) ^ (iArr[i2 - 2] >>> 10);
            iArr[i2] = iArr[i2 - 16] + sigma0 + iArr[i2 - 7] + sigma1;
        }
        int i3 = this.state[0];
        int i4 = this.state[1];
        int i5 = this.state[2];
        int i6 = this.state[3];
        int i7 = this.state[4];
        int i8 = this.state[5];
        int i9 = this.state[6];
        int i10 = this.state[7];
        // Each round shifts the eight working values down one place, with i7 taking i6 + temp1 and
        // i3 taking temp1 + temp2.
        for (int i11 = 0; i11 < 64; i11++) {
            int temp2 = (rotateRight(i3, 2) ^ rotateRight(i3, 13) ^ rotateRight(i3, 22)) + ((i3 & i4) ^ (i3 & i5) ^ (i4 & i5));
            int temp1 = i10 + (rotateRight(i7, 6) ^ rotateRight(i7, 11) ^ rotateRight(i7, 25)) + ((i7 & i8) ^ (~i7 & i9)) + ROUND_CONSTANTS[i11] + iArr[i11];
            i10 = i9;
            i9 = i8;
            i8 = i7;
            i7 = i6 + temp1;
            i6 = i5;
            i5 = i4;
            i4 = i3;
            i3 = temp1 + temp2;
        }
        // Adding the round result to the previous state, rather than replacing it, chains this
        // block onto all earlier ones.
        this.state[0] = this.state[0] + i3;
        this.state[1] = this.state[1] + i4;
        this.state[2] = this.state[2] + i5;
        this.state[3] = this.state[3] + i6;
        this.state[4] = this.state[4] + i7;
        this.state[5] = this.state[5] + i8;
        this.state[6] = this.state[6] + i9;
        this.state[7] = this.state[7] + i10;
        this.bufferOffset = 0;
    }

    // Appends the 0x80 marker, zero padding and the 64-bit bit count, then processes the last block(s)
    private void padBuffer() {
        // Bytes 56..63 hold the bit count. Past offset 55 the marker and zeros fill this block, it
        // is processed, and a second block of zeros carries the count; at offset 60, bytes 61..63
        // are zeroed, then bytes 0..55 of the next block.
        if (this.bufferOffset > 55) {
            byte[] bArr = this.buffer;
            int i = this.bufferOffset;
            this.bufferOffset = i + 1;
            bArr[i] = Byte.MIN_VALUE;
            while (this.bufferOffset < 64) {
                byte[] bArr2 = this.buffer;
                int i2 = this.bufferOffset;
                this.bufferOffset = i2 + 1;
                bArr2[i2] = 0;
            }
            processBlock();
            while (this.bufferOffset < 56) {
                byte[] bArr3 = this.buffer;
                int i3 = this.bufferOffset;
                this.bufferOffset = i3 + 1;
                bArr3[i3] = 0;
            }
        } else {
            byte[] bArr4 = this.buffer;
            int i4 = this.bufferOffset;
            this.bufferOffset = i4 + 1;
            bArr4[i4] = Byte.MIN_VALUE;
            while (this.bufferOffset < 56) {
                byte[] bArr5 = this.buffer;
                int i5 = this.bufferOffset;
                this.bufferOffset = i5 + 1;
                bArr5[i5] = 0;
            }
        }
        // The 64-bit bit count is stored big-endian, high word first, before the final block is
        // processed.
        this.buffer[56] = (byte) (this.countHigh >>> 24);
        this.buffer[57] = (byte) (this.countHigh >>> 16);
        this.buffer[58] = (byte) (this.countHigh >>> 8);
        this.buffer[59] = (byte) this.countHigh;
        this.buffer[60] = (byte) (this.countLow >>> 24);
        this.buffer[61] = (byte) (this.countLow >>> 16);
        this.buffer[62] = (byte) (this.countLow >>> 8);
        this.buffer[63] = (byte) this.countLow;
        processBlock();
    }
}
