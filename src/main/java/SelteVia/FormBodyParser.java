package SelteVia;

import java.io.IOException;

/** Feeds cached text back into a context's output. */
public class FormBodyParser {
  private RenderContext context;

  public FormBodyParser(RenderContext context) {
    this.context = context;
  }

  public void feed(byte[] data) throws IOException {
    context.getOutput().write(data);
  }

  private String errorCode;
  private String errorMessage;

  /**
   * A remote feed's form-encoded response: its values go to the output item of the call, and its
   * errorcode and errormessage values are kept as the feed's error.
   */
  public void parse(String body) {
    ItemSlot item = new ItemSlot();
    RsbUtils.parseQueryString(body, item, (String[]) null);
    errorCode = item.getValue("errorcode");
    errorMessage = item.getValue("errormessage");
    if (context.getOutputItem() != null)
      context.getOutputItem().copyFrom(item, true);
  }

  public void parseEncoded(String body) {
    parse(body);
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
