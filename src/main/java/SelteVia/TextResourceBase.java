package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/** A named text resource, given as text or read from a stream (UTF-8). */
public class TextResourceBase extends Resource {
  protected String text = "";

  public TextResourceBase() {
    super(null);
  }

  public TextResourceBase(String name) {
    super(name);
  }

  public TextResourceBase(String name, String text) {
    super(name);
    this.text = text;
  }

  public TextResourceBase(String name, InputStream in) {
    super(name);
    try {
      this.text = StringUtil2.getString(in.readAllBytes());
    } catch (IOException e) {
      throw new StreamException(e);
    }
  }

  public String getText() {
    return text;
  }
}
