package SelteVia;

/** Text being built for a dump (toString) of an element or packet. */
class TextBuffer {
  private final StringBuilder text = new StringBuilder();

  public TextBuffer append(Object value) {
    text.append(value);
    return this;
  }

  public String getText() {
    return text.toString();
  }

  public String asString() {
    return getText();
  }

  public String build() {
    return getText();
  }

  @Override
  public String toString() {
    return getText();
  }
}
