package SelteVia;

public class Sha1Digest extends DigestBase
{
/** SHA-1 round constants */
private static final int roundConstants[] = {1518500249, 1859775393, -1894007588, -899497514};

/** The internal state of this SHA-1 digest object */
private int state[] = new int[20];

/** Buffered input bytes */
private int bufferLength = 0;
private byte buffer[] = new byte[64];

/** Length of input processed, in bits */
private int byteCountHigh = 0;
private int byteCountLow = 0;

/** Indicates if the final hash has been computed */
private boolean finished = false;

/** Message schedule */
private int schedule[] = new int[80];

/**
Initialise a new SHA-1 digest object.
*/

public Sha1Digest() {
  // Any exception from initialize is ignored here.
  hashSizeBits = 160;
  try {
  	initialize();
  } catch (Exception e) {
  }
}


/**
Create a deep copy of this digest object.

@throws CloneNotSupportedException Thrown if this {@code Object} cannot be cloned.
*/

@Override
public Object clone() throws CloneNotSupportedException {
  // Copies every array element by element into the new instance's own arrays, so later updates to
  // one digest do not affect the other.
  Sha1Digest newDigest = new Sha1Digest();
  for (int index = 0; index < 20; index++) {
    newDigest.state[index] = this.state[index];
  }
  newDigest.bufferLength = this.bufferLength;
  for (int index = 0; index < buffer.length; index++) {
    newDigest.buffer[index] = this.buffer[index];
  }
  newDigest.byteCountHigh = this.byteCountHigh;
  newDigest.byteCountLow = this.byteCountLow;
  newDigest.finished = this.finished;
  for (int index = 0; index < schedule.length; index++) {
    newDigest.schedule[index] = this.schedule[index];
  }
  return newDigest;
}


/**
Reset the digest object to its initial state.  Any input processed so far is discarded.
*/

@Override
public void initialize() throws HashException {
  // These are the standard SHA-1 initial hash values. Only the first five state entries are used.
  byteCountLow = 0;
  byteCountHigh = 0;
  bufferLength = 0;
  state[0] = 0x67452301;
  state[1] = 0xefcdab89;
  state[2] = 0x98badcfe;
  state[3] = 0x10325476;
  state[4] = 0xc3d2e1f0;
  finished = false;
}


/**
Return the completed SHA-1 hash.  Padding is applied only once; later calls return the same value.
*/

@Override
protected byte[] hashFinal() {
// Padding runs once. The buffer and bit counts are cleared, but the state is kept, so later calls
// rebuild the same 20 bytes.
if (!finished) {
  padAndProcess();
  // Clear the buffer
  for (int index = 0; index < 64; index++) {
    buffer[index] = 0;
  }
  byteCountLow = 0;
  byteCountHigh = 0;
  finished = true;
}
// Convert the 160 bit state into a 20 byte output
hashValue = new byte[20];
int i = 0;
while (i < 20) {
// Big-endian output: byte i comes from word i/4, highest byte first. For example, i = 5 takes
// state[1] >>> 16, the second-highest byte of the second word.
this.hashValue[i] = (byte)(state[i >>> 2] >>> ((3 - (i & 3)) * 8));
  i++;
}

return this.hashValue;

}


/**
Add input data to the hash, processing each full 64 byte block.

@param  block       The data to be processed.
@param  offset      The offset in bytes of the start of the input.
@param  length      The length of the input in bytes.
 */

@Override
protected void hashCore(byte[] block, int offset, int length) {
if (block == null) {
  throw new ArgumentNullException("data");
}
while (length > 0) {
  // Copies only as much as fits in the 64-byte buffer. For example, with 60 bytes buffered and 10
  // bytes of input, 4 bytes fill and process the block, then the remaining 6 start a new one.
  int transfer = Math.min(length, 64 - bufferLength);  // Use up what we can
  // Copy the input into our buffer, then see if it is time to process this block.
  ArrayUtil.copy(block, offset, buffer, bufferLength, transfer);
  offset += transfer;
  length -= transfer;
  bufferLength += transfer;
  // Carry into the high word when the low bit count wraps around
  int newCountLow = byteCountLow + transfer * 8;
  // The low word is treated as an unsigned 32-bit bit count. Going from negative (top bit set) to
  // non-negative after adding at most 512 bits means it passed 2^32, so one is carried into the
  // high word.
  if (byteCountLow < 0 && newCountLow >= 0) {
    byteCountHigh++;
    if (byteCountHigh == 0) {
      return;
    }
  }
  byteCountLow = newCountLow;
  // If the buffer has now been filled, process this block so I can re-use my buffer.
  if (bufferLength == 64) {
    // Processing resets bufferLength to 0, so the loop can keep filling the same buffer.
    processBlock();
  }
}

}


/**
Process one 64 byte block, add the result into the internal state, and reset the bufferLength pointer.
*/

private void processBlock() {

/* Initialise the schedule array from the buffer.  Combine sets of 4 bytes to form 16 ints. */

int index = 0;
// Bytes are signed, so each shifted byte is masked to drop sign-extension bits. For example, 0x80
// << 16 gives 0xFF800000, and the mask leaves 0x00800000.
while (index < 16) {
  schedule[index] =  buffer[index * 4] << 24 & ~0x00FFFFFF;
  schedule[index] |= buffer[index * 4 + 1] << 16 & 0x00FF0000;
  schedule[index] |= buffer[index * 4 + 2] << 8 & 0x0000FF00;
  schedule[index] |= buffer[index * 4 + 3] & 0x000000FF;
  index++;
}

/* Expand the rest of the schedule array from the first 16 words. */

while (index < 80) {
  // Each of the words 16 to 79 is the XOR of words i-3, i-8, i-14 and i-16, rotated left by one
  // bit.
  int newValue = (schedule[index - 3] ^ schedule[index - 8] ^ schedule[index - 14] ^ schedule[index -16]);
  // Rotate left by one bit
  schedule[index] = newValue << 1 | newValue >>> 31;
  index++;
}

/* Run the 80 compression rounds. */

int a = state[0];
int b = state[1];
int c = state[2];
int d = state[3];
int e = state[4];

index = 0;

// Rounds 0 to 19 use the choice function, 20 to 39 parity, 40 to 59 majority and 60 to 79 parity
// again, each with its own round constant. In every round c becomes b rotated left by 30.
while (index < 20) {
  int newA = (a << 5 | a >>> 27) + (b & c | (~b) & d) + e + schedule[index] + roundConstants[0];
  e = d;
  d = c;
  c = b << 30 | b >>> 2;
  b = a;
  a = newA;
  index++;
}
while (index < 40) {
  int newA = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + schedule[index] + roundConstants[1];
  e = d;
  d = c;
  c = b << 30 | b >>> 2;
  b = a;
  a = newA;
  index++;
}
while (index < 60) {
  int newA = (a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e + schedule[index] + roundConstants[2];
  e = d;
  d = c;
  c = b << 30 | b >>> 2;
  b = a;
  a = newA;
  index++;
}
while (index < 80) {
  int newA = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + schedule[index] + roundConstants[3];
  e = d;
  d = c;
  c = b << 30 | b >>> 2;
  b = a;
  a = newA;
  index++;
}

/* Add this block's result into the state */

state[0] += a;
// All additions wrap modulo 2^32 through int overflow, as SHA-1 requires.
state[1] += b;
state[2] += c;
state[3] += d;
state[4] += e;
bufferLength = 0;

return;

}


/**
Pad the buffer so the input ends on a whole multiple of 512 bits, append the bit length and process the final block(s).
*/

private void padAndProcess() {
// The 0x80 byte and the 8-byte length need 9 bytes, so at most 55 bytes may already be buffered.
// For example, with 56 bytes the 0x80 goes at byte 56, bytes 57 to 63 are zeroed and processed,
// and a second block holds 56 zeros plus the length. The length is written big-endian, high word
// first, into bytes 56 to 63.
if (bufferLength > 55) {
  /* No room for the length in this block: append the '1' bit, pad and process it, then pad a new block up to 56 bytes. */
  buffer[bufferLength++] = (byte)0x80;
  while (bufferLength < 64) {
    buffer[bufferLength++] = 0;
  }
  processBlock();
  while (bufferLength < 56) {
    buffer[bufferLength++] = 0;
  }
}
else {
  // The padding fits in this block
  buffer[bufferLength++] = (byte)0x80;
  while (bufferLength < 56) {
    buffer[bufferLength++] = 0;
  }
}

// Add the bit length as two ints to the end of the buffer

buffer[56] = (byte)(byteCountHigh >>> 24);
buffer[57] = (byte)(byteCountHigh >>> 16);
buffer[58] = (byte)(byteCountHigh >>> 8);
buffer[59] = (byte)(byteCountHigh);
buffer[60] = (byte)(byteCountLow >>> 24);
buffer[61] = (byte)(byteCountLow >>> 16);
buffer[62] = (byte)(byteCountLow >>> 8);
buffer[63] = (byte)(byteCountLow);

// Process this buffer
processBlock();

return;
}


}  /* class Sha1Digest */
