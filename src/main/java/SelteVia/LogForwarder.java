/*
 * Forwards packet and message log events to the plugin, but only when the plugin is a
 * ScriptSource; otherwise target stays null and both callbacks do nothing. The constructor sets
 * the level to 0 and ignores a Pop3Exception from that call.
 */
package SelteVia;

public class LogForwarder extends LogHandlerBase
{
	private ScriptSource target;
	public LogForwarder(final Object plugin, final Object pluginContext)
	{
		super(plugin, pluginContext);
		if (plugin instanceof ScriptSource)
		{
			target = (ScriptSource)plugin;
			try
			{
				setLevel(0);
			}
			catch (Pop3Exception e)
			{
				// ignored
			}
		}
	}

	@Override
	public void onPacket(byte[] data, String source, String destination, String direction, boolean[] outParam)
	{
		if (target != null)
		{
			target.forwardPacket("", data, source, destination, direction, outParam);
		}
	}

	@Override
	public void onMessage(final String message)
	{
		if (target != null)
		{
			target.forwardMessage("", message);
		}
	}
}
