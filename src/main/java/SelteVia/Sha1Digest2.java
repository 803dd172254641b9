package SelteVia;

/**
 * Implements the SHA-1 digest algorithm.
 *
 * <p>Note: This is a mutable object which means that instances of this
 * class are not thread-safe.
 */
   public class Sha1Digest2 extends HashAlgorithm {

   // round constants
   private static final int[] K_CONSTANTS = {
       0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xCA62C1D6
   };

   /**
    * Only indices 0 to 4 are read or written.
    */
   private int[] hashState = new int[20]; // hash value, the first five words are used
   private int bufferOffset = 0; // Input buffer offset
   private byte[] buffer = new byte[64]; // Input message buffer (512 bits)
   /**
    * Together with byteCountLow this forms a 64-bit count of bits, not bytes, because hashCore
    * adds copySize * 8. The low word is treated as unsigned.
    */
   private int byteCountHigh = 0; // Most significant bits of the count
   private int byteCountLow = 0; // Least significant bits of the count
   private boolean finished = false; // True if the hash value is
   // finished
   private int[] schedule = new int[80]; // word schedule

   /**
    * Any exception from initialize is discarded, and the instance starts from the standard initial
    * state.
    */
   public Sha1Digest2()
  {
      hashSize = 160;
      try {
	initialize();
      }
      catch (Exception ex) {
      }
  }

  /**
   * Copies every array, so the clone and the original can continue hashing independently.
   */
  @Override
  public Object clone()
       throws CloneNotSupportedException
   {
       Sha1Digest2 clone = new Sha1Digest2();
       for (int i = 0; i < hashState.length; i++)
       {
           clone.hashState[i] = hashState[i];
       }

       clone.bufferOffset = bufferOffset;
       for (int i = 0; i < buffer.length; i++)
       {
           clone.buffer[i] = buffer[i];
       }
       clone.byteCountHigh = byteCountHigh;
       clone.byteCountLow = byteCountLow;
       clone.finished = finished;
       for (int i = 0; i < schedule.length; i++)
       {
           clone.schedule[i] = schedule[i];
       }
       return clone;
   }

   // Resets the buffers and hash value to start a new hash.
   @Override
   public void initialize()
       throws CryptographicException {
       byteCountHigh = byteCountLow = 0;
       bufferOffset = 0;
       hashState[0] = 0x67452301;
       hashState[1] = 0xEFCDAB89;
       hashState[2] = 0x98BADCFE;
       hashState[3] = 0x10325476;
       hashState[4] = 0xC3D2E1F0;
       finished = false;
   }

   /**
    * Return the hash value for the data.
    * @return the hash value for the data added.
    */
   @Override
   protected byte[] hashFinal() {

       // The first call pads and finishes. Later calls skip this block and return the same digest
       // from hashState, because the buffer and counts are cleared.
       if (!finished) {
           padAndProcess();

           for (int i = 0; i < 64; i++) // clear the buffer
               buffer[i] = 0;

           byteCountLow = 0;
           byteCountHigh = 0;

           finished = true; // set flag to finished so later calls return cached
           // hash
       }

       // convert the 5 32-bit integers into 20 bytes
       hashValue = new byte[20];
       // Big-endian: byte 0 is the top byte of hashState[0], and byte 5 is bits 16 to 23 of
       // hashState[1].
       for (int i = 0; i < 20; i++) {
           hashValue[i] = (byte) (hashState[i >>> 2] >>> (8 * (3 - (i & 0x03))));
       }
       return hashValue;
   }

   // Breaks up len bytes of the input array into 512 bit blocks. As each block
   // is full, it is processed by processBlock. The remaining bytes are
   // buffered for future calls.
   @Override
   protected void hashCore(byte[] indata, int initialOffset, int len) {

       // Checked before the loop, so nothing is buffered or counted for null input.
       if (indata == null)
	       throw new ArgumentNullException("data");

       int offset, length, copySize;

       offset = initialOffset;
       length = len;
       // Fills the 64-byte buffer and processes each full block. For example, 100 bytes into an
       // empty buffer process one block and leave 36 buffered.
       while (length > 0) {
           copySize = Math.min(length, 64 - bufferOffset);
           NetUtil.copyBytes(indata, offset, buffer, bufferOffset, copySize );
           offset += copySize;
           length -= copySize;
           bufferOffset += copySize;
           // A carry occurs only when the low word was at or above 2^31 unsigned and the sum wraps
           // to non-negative. If the high word then wraps to 0, the loop stops and the remaining
           // input is not hashed.
           int newCount = byteCountLow + (copySize * 8);
           // ripple carry to 64 bits
           if ((byteCountLow < 0)&&(newCount >= 0))
           {
               byteCountHigh++;
               if (byteCountHigh == 0)
               {
                   // the 64 bit count overflowed
                   break;
               }
           }
           byteCountLow = newCount;
           if (bufferOffset == 64) {
               processBlock(); // process data from full block in the buffer
           }
       }
   }

   /**
    * Process the next block of 16 words (512 bits)
    */
   private void processBlock() {

       // Indices into the hash value
       int A = 0;
       int B = 1;
       int C = 2;
       int D = 3;
       int E = 4;

       // generate the word schedule and copy input buffer into first 16 words
       // of array
       for (int i = 0; i < 16; i++) {
           // Bytes are signed in Java, so each shifted byte is masked. Without the masks, sign
           // extension would set the higher bits.
           schedule[i] = (buffer[i<<2] << 24) & 0xFF000000;
           schedule[i] |= (buffer[(i<<2) + 1] << 16) & 0x00FF0000;
           schedule[i] |= (buffer[(i<<2) + 2] << 8) & 0x0000FF00;
           schedule[i] |= (buffer[(i<<2) + 3]) & 0x000000FF;
       }
       for (int i = 16; i < 80; i++) {
           int v = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^
                   schedule[i - 16];
           // Rotate left by 1.
           schedule[i] = (v << 1) | (v >>> 31);
       }

       // initialize hash value for this chunk
       int[] state = new int[5];
       for (int i = 0; i < 5; i++)
           state[i] = hashState[i];
       int temp = 0;
       // Round 1
       for (int j, i = 0; i < 20; i++) {
           // Rotate left by 5. The round function below selects C where B is set and D where it is
           // clear.
           temp = (state[A] << 5) | (state[A] >>> 27);
           j = (state[B] & state[C]);
           j |= ((~state[B]) & state[D]);
           temp = temp + j + state[E] + schedule[i] + K_CONSTANTS[0];

           // shuffle the registers downwards
           state[E] = state[D];
           state[D] = state[C];
           // Rotate left by 30.
           state[C] = (state[B] << 30) | (state[B] >>> 2);
           state[B] = state[A];
           state[A] = temp;
       }

       // Round 2
       for (int j, i = 20; i < 40; i++) {
           temp = (state[A] << 5) | (state[A] >>> 27);
           // Parity function of B, C and D, used in rounds 2 and 4.
           j = (state[B] ^ state[C] ^ state[D]);
           temp = temp + j + state[E] + schedule[i] + K_CONSTANTS[1];

           // shuffle the registers downwards
           state[E] = state[D];
           state[D] = state[C];
           state[C] = (state[B] << 30) | (state[B] >>> 2);
           state[B] = state[A];
           state[A] = temp;
       }

       // Round 3
       for (int j, i = 40; i < 60; i++) {
           temp = (state[A] << 5) | (state[A] >>> 27);
           // Majority function: each bit is set where at least two of B, C and D have it set.
           j = (state[B] & state[C]);
           j |= state[B] & state[D];
           j |= state[C] & state[D];
           temp = temp + j + state[E] + schedule[i] + K_CONSTANTS[2];

           // shuffle the registers downwards
           state[E] = state[D];
           state[D] = state[C];
           state[C] = (state[B] << 30) | (state[B] >>> 2);
           state[B] = state[A];
           state[A] = temp;
       }

       // Round 4
       for (int j, i = 60; i < 80; i++) {
           temp = (state[A] << 5) | (state[A] >>> 27);
           j = (state[B] ^ state[C] ^ state[D]);
           temp = temp + j + state[E] + schedule[i] + K_CONSTANTS[3];

           // shuffle the registers downwards
           state[E] = state[D];
           state[D] = state[C];
           state[C] = (state[B] << 30) | (state[B] >>> 2);
           state[B] = state[A];
           state[A] = temp;
       }

       // add updated values to state to chain the hashes
       for (int i = 0; i < 5; i++)
           hashState[i] += state[i];

       // The next block is filled from offset 0, and padAndProcess relies on this after its extra
       // block.
       bufferOffset = 0; // reset the offset
   }

   /**
    * Add padding to the 512 bit block. Processes additional blocks if
    * necessary.
    */
   private void padAndProcess() {

       // add bit '1' to end of message
       if (bufferOffset > 55) {
           // More than 55 bytes leaves no room for the 0x80 byte and the 8-byte length. The
           // padding spills into a second block: with 56 buffered, 0x80 goes at 56, zeros fill to
           // 64, then a fresh block gets zeros through 55.
           buffer[bufferOffset++] = (byte) 0x80;
           while(bufferOffset < 64) {
               buffer[bufferOffset++] = 0;
           }
           processBlock();
           while(bufferOffset < 56) {
               buffer[bufferOffset++] = 0;
           }
       } else {
           buffer[bufferOffset++] = (byte) 0x80;
           while(bufferOffset < 56) {
               buffer[bufferOffset++] = 0;
           }
       }

       // add length of message (in bits) as 8 bytes to the end
       buffer[56] = (byte) (byteCountHigh >>> 24);
       buffer[57] = (byte) (byteCountHigh >>> 16);
       buffer[58] = (byte) (byteCountHigh >>> 8);
       buffer[59] = (byte) (byteCountHigh);
       buffer[60] = (byte) (byteCountLow >>> 24);
       buffer[61] = (byte) (byteCountLow >>> 16);
       buffer[62] = (byte) (byteCountLow >>> 8);
       buffer[63] = (byte) byteCountLow;

       // Bytes 56 to 63 now hold the bit count, big-endian, high word first.
       processBlock();

   }

   }
