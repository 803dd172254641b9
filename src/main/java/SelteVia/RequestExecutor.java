package SelteVia;

/** Takes the inputs of an HTTP request; with performGet false the query string is not read again. */
public class RequestExecutor {
  public void execute(RenderContext context, ServerRequest request, boolean performGet) throws SqlException {
    if (performGet)
      new PlainRequestHandler().handle(context, request);
  }
}
