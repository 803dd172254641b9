package SelteVia;

import java.util.ArrayList;

/**
 * Streaming JSON parser: text is fed in pieces as it arrives, and each complete token raises an
 * event. An object or array raises onStartElement("{" or "[") and onEndElement("}" or "]"); a
 * member raises onStartElement(key) before its value and onEndElement(key) after it; a scalar
 * raises onText with the raw token, quotes kept. Errors go to the second listener's onError.
 */
public class JsonEventParser {
  private final ParserEventListener listener;
  private final ParserEventListener errorListener;
  private final StringBuilder pending = new StringBuilder();
  /** One frame per open object or array: its kind, the current member key, and whether a key comes next. */
  private final ArrayList<Object[]> frames = new ArrayList<Object[]>();
  private boolean validate = true;
  private boolean buildDom = true;
  private boolean eventsOnly = false;

  public JsonEventParser(ParserEventListener listener, ParserEventListener errorListener) {
    this.listener = listener;
    this.errorListener = errorListener;
  }

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
  }

  public void setEventsOnly(boolean eventsOnly) {
    this.eventsOnly = eventsOnly;
  }

  /** Parses the complete tokens of the text given so far; an unfinished token waits for more text. */
  public void feed(String text) throws CacheException {
    pending.append(text);
    int pos = 0;
    while (pos < pending.length()) {
      char c = pending.charAt(pos);
      int end;
      if (Character.isWhitespace(c)) {
        pos++;
        continue;
      } else if ("{}[]:,".indexOf(c) >= 0) {
        end = pos + 1;
      } else if (c == '"') {
        end = pos + 1;
        while (end < pending.length() && pending.charAt(end) != '"')
          end += pending.charAt(end) == '\\' ? 2 : 1;
        if (end >= pending.length())
          break;
        end++;
      } else {
        end = pos;
        while (end < pending.length() && "{}[]:,\" \t\r\n".indexOf(pending.charAt(end)) < 0)
          end++;
        if (end >= pending.length())
          break;
      }
      token(pending.substring(pos, end));
      pos = end;
    }
    pending.delete(0, pos);
  }

  private void token(String token) throws CacheException {
    Object[] frame = frames.isEmpty() ? null : frames.get(frames.size() - 1);
    char c = token.charAt(0);
    if (c == '{' || c == '[') {
      listener.onStartElement(token);
      frames.add(new Object[] {token, null, c == '{'});
    } else if (c == '}' || c == ']') {
      if (frame == null || ((String) frame[0]).charAt(0) != (c == '}' ? '{' : '[')) {
        error("Unexpected '" + token + "' in JSON text.");
        return;
      }
      frames.remove(frames.size() - 1);
      listener.onEndElement(token);
      endValue();
    } else if (c == ',') {
      if (frame != null && "{".equals(frame[0]))
        frame[2] = true;
    } else if (c == ':') {
      return;
    } else if (frame != null && Boolean.TRUE.equals(frame[2])) {
      frame[1] = valueOf(token);
      frame[2] = false;
      listener.onStartElement((String) frame[1]);
    } else {
      listener.onText(token);
      endValue();
    }
  }

  /** Closes the member whose value just ended. */
  private void endValue() {
    Object[] frame = frames.isEmpty() ? null : frames.get(frames.size() - 1);
    if (frame != null && frame[1] != null) {
      String key = (String) frame[1];
      frame[1] = null;
      listener.onEndElement(key);
    }
  }

  /** The value of a raw token: a string unescaped without its quotes, null for the literal null, any other literal as is. */
  public static String valueOf(String token) {
    if (token.equals("null"))
      return null;
    if (!token.startsWith("\""))
      return token;
    StringBuilder value = new StringBuilder();
    for (int i = 1; i < token.length() - 1; i++) {
      char c = token.charAt(i);
      if (c == '\\' && i + 1 < token.length() - 1) {
        c = token.charAt(++i);
        if (c == 'u') {
          c = (char) Integer.parseInt(token.substring(i + 1, i + 5), 16);
          i += 4;
        } else {
          int k = "bfnrt".indexOf(c);
          c = k >= 0 ? "\b\f\n\r\t".charAt(k) : c;
        }
      }
      value.append(c);
    }
    return value.toString();
  }

  private void error(String message) throws CacheException {
    errorListener.onError("json", 1, message);
    if (validate)
      throw new CacheException("JsonEventParser", message);
  }
}
