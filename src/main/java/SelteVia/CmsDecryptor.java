/*
 * Reads a CMS message from a stream, plain or Base64-wrapped, and reports each key-transport
 * recipient to a RecipientListener; it does not decrypt the payload itself. decrypt reads
 * 4096-byte chunks, and bufferInput feeds them, with any bytes left over from earlier calls, to
 * the shared CmsContentParser. Once the parsed EnvelopedData has a complete encryption algorithm,
 * decryptContent walks the recipient infos. For each recipient it builds a hex key id from the
 * serial number and a text form of the issuer name, using oidNames to replace attribute OIDs with
 * short labels.
 */
package SelteVia;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

class CmsDecryptor {
  private RecipientListener listener = null;
  private CmsContentParser contentParser = null;
  /**
   * Holds the bytes the parser has not consumed yet; it starts empty and is replaced on every
   * bufferInput call.
   */
  private byte[] pendingBytes = new byte[0];

  /**
   * Maps attribute-type OIDs to the short labels used when printing issuer names; an OID not in
   * the table is printed as it is.
   */
  protected Hashtable oidNames = new Hashtable();

  CmsDecryptor(RecipientListener listener) {
    this.listener = listener;
    contentParser = new CmsContentParser();

    TableUtil.put(oidNames, "1.2.840.113549.1.9.1", "E");
    TableUtil.put(oidNames, "2.5.4.3",    "CN");
    TableUtil.put(oidNames, "2.5.4.6",    "C");
    TableUtil.put(oidNames, "2.5.4.7",    "L");
    TableUtil.put(oidNames, "2.5.4.8",    "S");
    TableUtil.put(oidNames, "2.5.4.9",    "STREET");
    TableUtil.put(oidNames, "2.5.4.10",   "O");
    TableUtil.put(oidNames, "2.5.4.11",   "OU");
    TableUtil.put(oidNames, "2.5.4.12",   "T");
    TableUtil.put(oidNames, "2.5.4.17",   "PostalCode");
  }

  /**
   * Base64 is detected from the first chunk only, and every later chunk is decoded the same way.
   * Reading stops at end of stream or as soon as the recipient list and the content algorithm
   * after it are read, leaving any further input unread.
   */
  public void decrypt(String encoding, InputStream inStream) {
    boolean isFirst = true;
    Base64Decoder b64dec = null;
    int readLen = 0;
    byte[] readData = new byte[4096];

    try {
      do {
        // A read of 0 or -1 ends the loop. A stream that ends before the algorithm is complete
        // returns without calling the listener.
        readLen = inStream.read(readData);
        if (readLen <= 0) break;
        if (isFirst) {
          // If the first chunk is not Base64, b64dec stays null and every chunk is passed on raw.
          if (EncodingDetector.isBase64(readData, 0, readLen)) {
            b64dec = new Base64Decoder();
          }
          isFirst = false;
        }
        byte[] chunk = readData;
        if (b64dec != null) {
          // readLen is replaced by the decoded length, so bufferInput copies only decoded bytes.
          chunk = b64dec.decode(readData, 0, readLen);
          readLen = chunk.length;
        }
        bufferInput(chunk, 0, readLen);
        // The check runs after every chunk, so recipients are reported as soon as the algorithm
        // field is complete, even if encrypted content is still unread.
        if (contentParser.contentInfo.content instanceof EnvelopedData) {
          if (((EnvelopedData)contentParser.contentInfo.content).encryptedContentInfo.encryptionAlgorithm.complete) {
            decryptContent();
            return;
          }
        }
      }
      while (true);
    }
    catch (IOException ioe) {
      throw new HttpErrorException(ioe);
    }
  }

  private void decryptContent() {
    try {
      EnvelopedData content = (EnvelopedData)contentParser.contentInfo.content;
      // Only this one content type id is accepted; any other raises error 193.
      if (!content.encryptedContentInfo.contentType.id.equals("1.2.840.113549.1.7.1")) {
        throw new HttpErrorException(193, "Unrecognized encrypted content type.");
      }
      if (content.recipientInfos.size() == 0) {
        throw new HttpErrorException(192, "No RecipientInfos specified!");
      }
      
      for (int i = 0; i < content.recipientInfos.size(); i++) {
        byte[] bkeyid = ((KeyTransRecipientInfo)content.recipientInfos.get(i)).issuerAndSerialNumber.serialNumber.contents;
        // The serial bytes are read as an unsigned big-endian number and printed in lowercase hex
        // without leading zeros; e.g. bytes 0x00 0x1A give "1a".
        String keyid = (new BigInteger(1, bkeyid)).toString(16);

        Vector rdnSeq = ((KeyTransRecipientInfo)content.recipientInfos.get(i)).issuerAndSerialNumber.issuer.rdnSequence.items;
        // RDNSequence is a sequence of sets of attributes
        String peerDetails = "";
        for (int j = 0; j < rdnSeq.size(); j++) {
          Vector rdnSet = ((RelativeDistinguishedName)rdnSeq.get(j)).attributes;
          
          for (int k = 0; k < rdnSet.size(); k++) {
            AttributeTypeAndValue rdn = (AttributeTypeAndValue)rdnSet.get(k);
            
            String oid = rdn.type.id;

            String value = "";
            if (rdn.value.tag == 30) { // BMPString
              value = TextCodec.decode(rdn.value.contents, "UTF-16BE");
            } else {
              value = TextCodec.decodeDefault(rdn.value.contents);
            }
            
            if (TableUtil.get(oidNames, oid) != null) {
              oid = (String)TableUtil.get(oidNames, oid);
            }

            // Each new attribute is put in front of the earlier ones, so the final string lists
            // the issuer attributes in reverse order, separated by CRLF; e.g. C=US read before
            // CN=Root gives "CN=Root\r\nC=US".
            peerDetails = oid + "=" + value + ((peerDetails.length() > 0) ? ("\r\n" + peerDetails) : peerDetails);
          }
        }
        
        // The listener is called once per recipient, in recipientInfos order, and every call gets
        // the same content encryption algorithm OID.
        listener.onRecipient(peerDetails, keyid, content.encryptedContentInfo.encryptionAlgorithm.algorithm.id);
      }
      
      return;
    }
    catch (Exception x) {
      String errStr = "Unable to decrypt message: " + HttpErrorException.describe(x);
      throw new DecryptionException(192, errStr);
    }
  }

  // Parses the pending and new bytes; whatever the parser did not consume is kept for the next call.
  private int bufferInput(byte[] data, int offset, int length) {
    // The leftover bytes go in front of the new data, so the parser sees one unbroken stream from
    // the point where it stopped.
    byte[] inBuffer = new byte[pendingBytes.length + length];
    System.arraycopy(pendingBytes, 0, inBuffer, 0, pendingBytes.length);
    System.arraycopy(data, offset, inBuffer, pendingBytes.length, length);

    // parse returns how many bytes it consumed from offset 0; e.g. 100 leftover bytes plus 4096
    // new ones with 4000 consumed leaves 196 for the next call.
    int ok = contentParser.parse(inBuffer, 0);

    pendingBytes = new byte[inBuffer.length - ok];
    System.arraycopy(inBuffer, ok, pendingBytes, 0, inBuffer.length - ok);

    return ok;
  }
}
