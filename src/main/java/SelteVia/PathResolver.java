package SelteVia;

/** Another name of the web host context. */
public interface PathResolver extends SettingsHolder {
}
