package SelteVia;

/** The JSON response writer (JsonResultWriter) under the name some operations use. */
public class ResponseTableWriter extends JsonResultWriter {
  public ResponseTableWriter(OperationContext request) {
    super(request);
  }
}
