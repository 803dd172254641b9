package SelteVia;

/** Another name of the value formatter base. */
public abstract class FormatterSupport extends BaseFormatter {
}
