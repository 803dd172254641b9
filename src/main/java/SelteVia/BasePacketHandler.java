/*
 * Concrete packet handler that adds nothing to AbstractPacketHandler.
 */
package SelteVia;

public class BasePacketHandler extends AbstractPacketHandler {
}
