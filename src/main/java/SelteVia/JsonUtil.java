package SelteVia;

/** Another name of JsonText. */
public class JsonUtil extends JsonText {
}
