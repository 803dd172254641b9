package SelteVia;

/** The phone page writer's name for a RequestHandler. */
public interface ItemRenderer extends RequestHandler {
}
