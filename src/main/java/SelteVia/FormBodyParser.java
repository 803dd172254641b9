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
}
