package SelteVia;

/**
 * Key packet whose body is one key-class byte, one algorithm byte and then the raw key bytes.
 * Getters call ensureParsed first, so fields are filled from the packet data on demand. Setters
 * call markModified, and writeBody and readBody use the same field order. toString adds class,
 * algorithm name and fingerprint to the inherited output.
 */
class PublicKeyPacket extends PacketBase
{
  private int keyClass;
  private int algorithm;
  private ByteBuilder keyData = new ByteBuilder();

  public PublicKeyPacket()
  {
    initPacket(12, false);
    this.keyClass = 0;
    this.algorithm = 0;
  }

  public int getKeyClass()
  {
    ensureParsed();
    return this.keyClass;
  }

  public void setKeyClass(int keyClass)
  {
    // Setting the same class again does not mark the packet modified.
    if (this.keyClass != keyClass) {
      this.keyClass = keyClass;
      markModified();
    }
  }

  /**
   * Class 0x80 is always set; a key that is not exportable is also marked sensitive (0x40).
   */
  public void setExportable(boolean exportable)
  {
    setKeyClass(exportable ? 0x80 : 0xC0);
  }

  public int getAlgorithm()
  {
    ensureParsed();
    return this.algorithm;
  }

  public byte[] getKeyBytes()
  {
    ensureParsed();
    return this.keyData.toByteArray();
  }

  public int getKeyBitLength()
  {
    ensureParsed();
    return this.keyData.size();
  }

  public void setKeyBytes(byte[] bytes, int length) {
    // Replaces the key data and always marks the packet modified.
    this.keyData.set(bytes, length);
    markModified();
  }

  @Override
  protected void writeBody(ByteBuilder out) throws HttpErrorException
  {
    writeNumber(out, this.keyClass, 1);
    writeNumber(out, this.algorithm, 1);
    out.append(this.keyData.toByteArray(), this.keyData.size());
  }

  @Override
  protected void readBody() throws HttpErrorException
  {
    this.keyClass = readNumber(1);
    this.algorithm = readNumber(1);
    // Clearing first keeps bytes from an earlier parse out of the key data.
    this.keyData.clear();
    readInto(this.keyData, -1);
  }

  @Override
  public String toString()
  {
    // The base call is made for its effect on output; its return value is dropped.
    super.toString();
    this.output.append("\r\n\t\t\tClass: ");
    this.output.append(getKeyClass());
    this.output.append("\r\n\t\t\tPublic-key Algorithm: ");
    this.output.append(PgpFormat.algorithmName(getAlgorithm()));
    this.output.append("\r\n\t\t\tFingerprint: ");
    // The fingerprint is computed from the key bytes and the key data's size.
    PgpFormat.appendFingerprint(getKeyBytes(), getKeyBitLength(), this.output);
    return this.output.getText();
  }
}
