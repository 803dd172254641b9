package SelteVia;

/** Another name of the value formatter base. */
public abstract class FormatterBase extends BaseFormatter {
}
