/*
 * A handler that sets its kind to 14 on construction and inherits everything else.
 */
package SelteVia;

class DefaultHandler extends HandlerBase
{
	public DefaultHandler() 
	{
		setKind(14);
	}

}
