package SelteVia;

/** The base of BigQueryBaseStatement; its callers use no member of it. */
public abstract class StatementBase {
}
