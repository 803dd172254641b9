package SelteVia;

/**
 * Lexer token with text, a type and a quoted flag, plus shared constants for common markers and
 * punctuation. Equality ignores the case of the text and needs the same type; compared with a
 * plain String, only the text counts. hashCode lowercases the text so that equal tokens hash
 * alike. Helpers match keywords, detect and render parameters, and turn a token into a value.
 */
public class Token
{
  public TokenType type;

  public String text;
  public boolean quoted;
  public static final Token EMPTY = new Token("", TokenType.Identifier);

  public static final Token NULL_VALUE = new Token("NULL", TokenType.Null);

  public static final Token PARAMETER_MARK = new Token("?", TokenType.Parameter);

  public static final Token ESC_START = new Token("{", TokenType.ESCInitiator);

  public static final Token ESC_END = new Token("}", TokenType.ESCTerminator);

  public static final Token OPEN_PAREN = new Token("(", TokenType.Open);
  public static final Token CLOSE_PAREN = new Token(")", TokenType.Close);

  public static final Token DOT = new Token(".", TokenType.Dot);

  public Token(String text, TokenType type) {
    this(text, false, type);
  }

  public Token(String text, boolean quoted, TokenType type) {
    this.type = type;
    this.text = text;
    this.quoted = quoted;
  }

  public boolean isEmpty()
  {
    // True only for an Identifier token with empty text, since equality also compares type.
    return equals(EMPTY);
  }

  @Override
  public String toString() {
    return this.text;
  }

  public boolean matchesIdentifier(String name) {
    // A quoted identifier never matches, even with the same text.
    if (this.type != TokenType.Identifier)
      return false;
    if (this.quoted)
      return false;
    return this.text.equalsIgnoreCase(name);
  }

  public boolean matchesOperator(String operator) {
    if (this.type != TokenType.Operator)
      return false;
    if (this.quoted)
      return false;
    return this.text.equalsIgnoreCase(operator);
  }

  @Override
  public int hashCode()
  {
    int hash = 7;
    hash = 97 * hash + this.type.hashCode();
    hash = 97 * hash + this.text.toLowerCase().hashCode();
    return hash;
  }

  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof Token)) {
      Token token = (Token)other;
      return (this.text.equalsIgnoreCase(token.text)) & (token.type == this.type);
    }if ((other instanceof String)) {
      String str = (String)other;
      return this.text.equalsIgnoreCase(str);
    }
    return false;
  }

  public boolean matchesValue(Object other)
  {
    return equals(other);
  }

  public boolean isParameter()
  {
    // A token counts as a parameter when it equals "?" as a Parameter, has Parameter type, or is
    // an identifier starting with "@", such as "@id".
    return (equals(PARAMETER_MARK)) || (this.type == TokenType.Parameter) || ((this.type == TokenType.Identifier) && (this.text.startsWith("@")));
  }

  public String render(IdentifierQuoting quoting)
  {
    if (isParameter()) {
      // Dialects with positional markers get "?" whatever the token's text.
      if (quoting.usesPositionalMarkers()) {
        return PARAMETER_MARK.text;
      }
      // replace the leading "@" with the dialect's parameter prefix
      return quoting.getParameterPrefix() + (this.text == null ? this.text : (this.text == null) || (this.text.length() <= 0) ? this.text : this.text.substring(1));
    }

    return this.text;
  }

  public Object getValue() {
    // A Null token matches whatever the case of its text.
    if (equals(NULL_VALUE)) {
      return null;
    }if (this.type == TokenType.Bool)
    {
      if (this.text == null) {
        return Boolean.FALSE;
      }if (equalsText("true", this.text.trim()))
      {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }

    // Tokens of every other type return their text as a String.
    return this.text;
  }

  private static boolean equalsText(String first, String second)
  {
    return first.equalsIgnoreCase(second);
  }
}
