package SelteVia;

/**
 * The script context of a request to the app's own operations (appSettings ...): invoke runs an
 * operation by name with a request item, its rows going to the caller; its log is "log.service".
 */
public class RequestContext extends RenderContext {
  public RequestContext() {
    setService("log.service", errorLog);
  }

  public ParameterMap newParameterMap() {
    return new ParameterMap();
  }

  public void invoke(String target, ParameterMap input, TagContainer caller, ParameterMap output, ParameterMap meta) throws SqlException {
    pushCall(caller);
    try {
      execute(target, input, caller, output, meta);
    } finally {
      popCall();
    }
  }
}
