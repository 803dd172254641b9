/*
 * Splits a string into successive tokens at each occurrence of a delimiter. A null text or
 * delimiter is treated as empty.
 */
package SelteVia;

class Tokenizer {
  private String text;
  private String delimiter;
  private int tokenStart;
  private int tokenEnd = -1;

  Tokenizer(String text, String delimiter) {
    this.text = text != null ? text : "";
    this.delimiter = delimiter != null ? delimiter : "";
  }

  /**
   * Each call resumes one character past the previous token's end. Once past the text, it returns
   * an empty string, which looks the same as an empty token between two adjacent delimiters. For
   * example, "a,b" with "," gives "a", then "b", then "".
   */
  String nextToken() {
    tokenStart = tokenEnd + 1;
    if (tokenStart < text.length()) {
      tokenEnd = text.indexOf(delimiter, tokenStart);
      if (tokenEnd == -1) {
        tokenEnd = text.length();
      }
      return text.substring(tokenStart, tokenEnd);
    } else {
      return "";
    }
  }

  /**
   * Returns the text after the last token returned, or an empty string when nothing follows.
   */
  String remainder() {
    if (tokenEnd + 1 < text.length()) {
      return text.substring(tokenEnd + 1);
    } else {
      return "";
    }
  }
}
