package SelteVia;

/** Takes the parameters of a plain HTTP request (its query string) as the script's inputs. */
public class PlainRequestHandler {
  public void handle(RenderContext context, ServerRequest request) throws SqlException {
    ItemSlot input = context.getSlot("_input");
    RsbUtils.parseQueryString(request.getQueryString(), input, (String)null);
    context.getItem().setAttribute("data:httpmethod", request.getMethod() == null ? null : request.getMethod().toLowerCase());
  }
}
