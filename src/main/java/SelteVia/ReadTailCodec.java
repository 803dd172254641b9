package SelteVia;

/**
 * A structure without an index that also reads the rest of its content.
 */
class ReadTailCodec extends StructuredBase {

	/**
	 * Constructor
	 */
	public ReadTailCodec() {
		super();
		indexed = false;
	}

	/**
	 * 
	 * @param buffer MessageBuffer
	 * @exception ExceptionFormatter
	 */
	@Override
	public void read(MessageBuffer buffer) throws ExceptionFormatter {
		super.read(buffer);
		readRemainder(buffer);

	} // ReadTailCodec.read(buffer)

}
