package SelteVia;

/** A message built by MessageCodec: its bytes and its headers. */
public class EncodedMessage
{
  private byte[] message;
  private String headers;

  public byte[] getMessage() {
    return message;
  }

  public void setMessage(byte[] message) {
    this.message = message;
  }

  public String getHeaders() {
    return headers;
  }

  public void setHeaders(String headers) {
    this.headers = headers;
  }
}
