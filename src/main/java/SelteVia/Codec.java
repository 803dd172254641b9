package SelteVia;

/** Another name of the text/bytes helper (Base64Encoder). */
public class Codec extends Base64Encoder {
}
