package SelteVia;

/** The JSON response writer (JsonResultWriter) under the name some operations use. */
public class ResponseHandler extends JsonResultWriter {
  public ResponseHandler(OperationContext request) {
    super(request);
  }
}
