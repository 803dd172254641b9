/*
 * Holds a one-byte public-key algorithm id, a one-byte hash algorithm id and the hash bytes. The
 * getters call ensureDecoded first, so values are read from the encoded form lazily. encode writes
 * the same layout that decode reads.
 */
package SelteVia;

class PublicKeyDigestInfo extends EncodedElement {
  private int publicKeyAlgorithm;
  private int hashAlgorithm;
  private ByteBuilder hashData = new ByteBuilder();

  public PublicKeyDigestInfo() {
    this.setHeader(31, false);
    this.publicKeyAlgorithm = 0;
    this.hashAlgorithm = 0;
  }

  public int getPublicKeyAlgorithm() {
    this.ensureDecoded();
    return this.publicKeyAlgorithm;
  }

  public int getHashAlgorithm() {
    this.ensureDecoded();
    return this.hashAlgorithm;
  }

  public byte[] getHash() {
    this.ensureDecoded();
    return this.hashData.getBytes();
  }

  public int getHashLength() {
    this.ensureDecoded();
    return this.hashData.length();
  }

  @Override
  protected void encode(ByteBuilder output) throws HttpErrorException {
    writeInt(output, this.publicKeyAlgorithm, 1);
    writeInt(output, this.hashAlgorithm, 1);
    // The hash is written with no length, so it must stay the last field for decode to find its
    // end.
    output.append(this.hashData.getBytes(), this.hashData.length());
  }

  @Override
  protected void decode() throws HttpErrorException {
    this.publicKeyAlgorithm = this.readInt(1);
    this.hashAlgorithm = this.readInt(1);
    // Clearing first keeps a repeated decode from appending to earlier hash bytes.
    this.hashData.clear();
    this.readBytes(this.hashData, -1);
  }

  @Override
  public String toString() {
    // Called for what it puts into the text builder this method appends to. Its return value is
    // dropped, and text.build() gives the result.
    super.toString();
    text.append("\r\n\t\t\tPublic-key Algorithm: ");
    text.append(AlgorithmNames.publicKeyAlgorithm(this.getPublicKeyAlgorithm()));
    text.append("\r\n\t\t\tHash Algorithm: ");
    text.append(AlgorithmNames.hashAlgorithm(this.getHashAlgorithm()));
    text.append("\r\n\t\t\tHash: ");
    AlgorithmNames.appendHex(this.getHash(), this.getHashLength(), text);
    return text.build();
  }
}
