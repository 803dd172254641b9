package SelteVia;

import java.util.Vector;

/** Takes the parameters of a plain HTTP request (its query string) as the script's inputs. */
public class PlainRequestHandler {
  public void handle(RenderContext context, ServerRequest request) throws SqlException {
    ItemSlot input = context.getSlot("_input");
    RsbUtils.parseQueryString(request.getQueryString(), input, (String)null);
    // "@html", "@phone" ... name the response format, as they do among a session's parameters.
    Vector formats = input.findAttributeNames("@*");
    if (formats.size() > 0)
      context.page.format = ((String)formats.lastElement()).substring(1).toLowerCase();
    // The request's query is the OData operation's input odata:query ($top, $skip ...).
    input.setAttribute("odata:query", request.getQueryString());
    // Its URL is the OData link (the writers cut it after the ".rsc"), unless ds:serverbaseurl names another.
    input.setAttribute("odata:link", request.getRequestUrl());
    context.getItem().setAttribute("data:httpmethod", request.getMethod() == null ? null : request.getMethod().toLowerCase());
  }
}
