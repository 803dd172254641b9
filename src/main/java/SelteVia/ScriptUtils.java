package SelteVia;

/** Another name of the script engine helpers (RsbUtils). */
public class ScriptUtils extends RsbUtils {
}
