package SelteVia;

/** Name/value settings of a driver session (BigQueryDriver); its callers use no member of it. */
public class SessionSettings {
}
