package SelteVia;

/** A message parsed by MessageCodec: its parts and its headers. */
public class DecodedMessage
{
  private MessagePart[] parts;
  private String headers;

  public MessagePart[] getParts() {
    return parts;
  }

  public void setParts(MessagePart[] parts) {
    this.parts = parts;
  }

  public String getHeaders() {
    return headers;
  }

  public void setHeaders(String headers) {
    this.headers = headers;
  }
}
