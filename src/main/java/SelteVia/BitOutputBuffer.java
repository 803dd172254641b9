/*
 * Packs bit fields into a growable byte array, low bits first, and lets a caller read the packed
 * bytes back out. writeBits collects bits in an int and writes them out two bytes at a time.
 * flushBits writes any partial bytes that remain. read copies out the bytes not yet read and
 * resets both positions once everything has been read.
 */
package SelteVia;

public class BitOutputBuffer
{
  protected byte[] buffer = new byte[33068];
  int readPos;
  int writePos;
  int bitBuffer;
  int bitCount;
  /**
   * Kept 20 bytes below the array length; grow recomputes it that way after doubling the array.
   */
  int limit = 33048;

  public void reset()
  {
    this.readPos = 0;
    this.writePos = 0;
    this.bitBuffer = 0;
    this.bitCount = 0;
  }

  public void grow()
  {
    byte[] oldBuffer = this.buffer;
    this.buffer = new byte[this.buffer.length * 2];
    System.arraycopy(oldBuffer, 0, this.buffer, 0, oldBuffer.length);
    this.limit = (this.buffer.length - 20);
  }

  public void flushBits()
  {
    if (this.writePos == this.buffer.length)
      grow();
    if (this.bitCount > 0)
      this.buffer[(this.writePos++)] = ((byte)this.bitBuffer);
    if (this.bitCount > 8)
      this.buffer[(this.writePos++)] = ((byte)(this.bitBuffer >> 8));
    this.bitBuffer = 0;
    this.bitCount = 0;
  }

  public void writeBits(int value, int bitLength)
  {
    // value must have no bits set at or above bitLength, or they are OR'd into the following
    // fields.
    this.bitBuffer |= value << this.bitCount;
    this.bitCount += bitLength;
    // Example: writeBits(5,3) then writeBits(0x1FFF,13) leaves bitBuffer 0xFFFD with bitCount 16.
    // That writes byte 0xFD and then 0xFF, and clears the bit buffer.
    if (this.bitCount >= 16)
    {
      if (this.writePos > this.limit) {
        grow();
      }
      this.buffer[(this.writePos++)] = ((byte)this.bitBuffer);
      this.buffer[(this.writePos++)] = ((byte)(this.bitBuffer >> 8));
      this.bitBuffer >>>= 16;
      this.bitCount -= 16;
    }
  }

  public boolean isEmpty()
  {
    return this.writePos == 0;
  }

  public int read(byte[] dest, int offset, int length)
  {
    // Moves one whole pending byte into the array before copying; up to 7 bits can stay buffered
    // until flushBits.
    if (this.bitCount >= 8)
    {
      this.buffer[(this.writePos++)] = ((byte)this.bitBuffer);
      this.bitBuffer >>>= 8;
      this.bitCount -= 8;
    }
    int i = Math.min(length, this.writePos - this.readPos);
    System.arraycopy(this.buffer, this.readPos, dest, offset, i);
    this.readPos += i;
    if (this.readPos == this.writePos)
    {
      this.writePos = 0;
      this.readPos = 0;
    }
    return i;
  }
}
