/*
 * Only when the render settings mode is exactly "debug", dumps the SQL, connector and output slots
 * in that order. An SqlException from any dump stops the remaining dumps and is swallowed.
 */
package SelteVia;

public class DebugDumpHandler implements RenderListener {

	@Override
	public void dumpDebug(RenderContext c) {
		String mode = c.settings.mode;

		if (mode == null || !mode.equals("debug"))
			return;
		
		ItemSlot sqlItemSlot = c.getSqlSlot();
		ItemSlot connectorItemSlot = c.getConnectorSlot();
		ItemSlot outputItemSlot = c.getOutputSlot();

		try {

			c.dumpSlot(sqlItemSlot);
			c.dumpSlot(connectorItemSlot);
			c.dumpSlot(outputItemSlot);
			
		} catch (SqlException e) {}
	}
}
