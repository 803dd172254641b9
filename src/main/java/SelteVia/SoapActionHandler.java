package SelteVia;

/**
 * Takes a SOAP request's inputs: its query parameters, and its SOAPAction header (the operation it
 * asks for) as the "rsb:soapaction" input.
 */
public class SoapActionHandler extends PlainRequestHandler {
  public void handle(RenderContext context, ServerRequest request) throws SqlException {
    super.handle(context, request);
    context.getSlot("_input").setAttribute("rsb:soapaction", request.getHeader("SOAPAction"));
  }
}
