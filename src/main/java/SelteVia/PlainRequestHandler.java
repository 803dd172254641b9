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
    // Its $format option is the OData operation's input odata:format.
    if (input.getValue("$format") != null)
      input.setAttribute("odata:format", input.getValue("$format"));
    // Its URL is the OData link (the writers cut it after the ".rsc"), unless ds:serverbaseurl names another.
    input.setAttribute("odata:link", request.getRequestUrl());
    // The request's headers (Authorization, Accept ...) are read from "_httpheaders" through a scope, so
    // the response takes only the headers the run sets there.
    ItemSlot headers = new ItemSlot("_httpheaders");
    String[] names = request.getHeaderNames();
    for (int i = 0; names != null && i < names.length; i++)
      headers.set(names[i], request.getHeader(names[i]));
    context.getSlot("_httpheaders").addScope(headers);
    context.getItem().setAttribute("data:httpmethod", request.getMethod() == null ? null : request.getMethod().toLowerCase());
  }
}
