package SelteVia;

import java.util.Locale;

/** The edition a connection was made for and its locale (the Culture setting). */
public class ConnectionSettings {
  private String edition;
  private Locale locale = Locale.US;

  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
