/*
 * Column type preset whose constructor fixes its configuration and kind.
 */
package SelteVia;

class FixedLengthType extends ColumnType
{
	public FixedLengthType()
	{
		super();
		configure(26, 1, false);
		kind = 3;
	}
}
