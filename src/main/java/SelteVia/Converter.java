package SelteVia;

/** The value converter (see ValueConverter) under the name some functions use. */
public class Converter extends ValueConverter {
}
