/*
 * SET OF encoding, with tag 0x31, for StructuredMessage values. encode writes each value into a
 * child buffer and appends that buffer to the parent under the set tag. decode reads the set
 * header, then untagged messages until the child buffer ends, and replaces any earlier values.
 */
package SelteVia;

import java.util.Vector;

/**
 *
 *  setOfAttributeValues ::= SET OF StructuredMessage
 */

class SetOfAttributeValues extends StructuredBase
{
	Vector values = new Vector();

	public SetOfAttributeValues()
	{
		tag = 0x31;
	}

	public void addValue(StructuredMessage nm)
	{
		values.add(nm);
	}

	@Override
	public void encode(MessageBuffer mb)
		throws ErrorFormatter
	{
		MessageBuffer child = new MessageBuffer();
		for (int i = 0; i < values.size(); i++) {
			// Any element that is not a StructuredMessage aborts encoding with error 222 before
			// anything is appended to mb.
			if (!(values.get(i) instanceof StructuredMessage)) {
				throw new ErrorFormatter(222, "Type validation error in SetOfAttributeValues.");
			}

			((StructuredMessage) values.get(i)).encode(child);
		}

		child.setTag(tag);
		mb.append(child.getBuffer(), child.getOffset(), child.getLength(), child.getTag());
	}

	@Override
	public void decode(MessageBuffer mb)
		throws ErrorFormatter
	{
		MessageBuffer child = mb.openChild();
		readHeader(child);
		values = new Vector();
		while (!child.isAtEnd()) {
			StructuredMessage msg = new StructuredMessage();
			msg.setTagged(false);
			msg.decode(child);
			values.add(msg);
		}

		child.closeChild();
	}
}
