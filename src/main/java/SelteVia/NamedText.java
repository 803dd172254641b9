package SelteVia;

/**
 * A name and value pair whose value can grow by appended text.
 */
public class NamedText extends ListItem
{
  private String name = "";
  private String value = "";

  public NamedText()
  {
    this("", "");
  }

  public NamedText(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  /**
   * A space is added only between words: "" then "a" gives "a", and then "b" gives "a b".
   */
  public void appendWord(String word) {
    if (this.value.length() > 0) {
      this.value += " ";
    }
    this.value += word;
  }

  public void appendText(String text, boolean separate) {
    // The space is added only when separate is true and the value is already non-empty.
    if ((this.value.length() > 0) && (separate)) {
      this.value += " ";
    }
    this.value += text;
  }

  public boolean hasName(String name) {
    // The match ignores case; the argument must not be null.
    return name.equalsIgnoreCase(this.name);
  }
}
