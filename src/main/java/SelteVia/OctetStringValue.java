/*
 * Column type for an octet string. toString relies on the superclass writing into the shared
 * output buffer, then appends each of the first getLength() bytes, separated by ", ".
 */
package SelteVia;

/**
 *
 *  octetStringValue ::= primitive OCTET STRING
 */

class OctetStringValue extends ColumnType
{
	public OctetStringValue()
	{
		init(22, 4, false);
		valueType = 3;
	}

	@Override
	public String toString()
	{
		super.toString();

		byte data[] = getData();
		for (int i = 0; i < getLength(); i++) {
			output.append(", ");
			output.append(ByteUtils.toDisplayString(data[i]));
		}

		return output.getText();
	}
}
