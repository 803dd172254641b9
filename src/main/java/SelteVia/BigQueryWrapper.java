/*
 * Passes a driver object and its connection to the base wrapper constructor.
 */
package SelteVia;

public class BigQueryWrapper extends WrapperBase
{
	public BigQueryWrapper(Object driver, Object driverConnection)
	{
		super(driver, driverConnection);
	}
}
