package SelteVia;

/**
 * A structure made of three elements.
 */
class RecordCodec extends StructuredBase {

	ElementCodec r1 = new ElementCodec();
	ElementCodec r2 = new ElementCodec();
	ElementCodec r3 = new ElementCodec();

	/**
	 * Constructor
	 */
	public RecordCodec() {
		super();
		tag = 48;
	}

	/**
	 * Writes the head portion of the structure and its elements to the
	 * supplied buffer.
	 * 
	 * @param buffer MessageBuffer
	 * @exception ExceptionFormatter
	 */
	@Override
	public void write(MessageBuffer buffer) throws ExceptionFormatter {

		// Create a temporary buffer to hold the head element and records.
		MessageBuffer tbuffer = new MessageBuffer();
		// Render the records into tbuffer.
		r1.write(tbuffer);
		r2.write(tbuffer);
		r3.write(tbuffer);
		// Render the head element into the buffer.
		tbuffer.writeHeader(tag);
		// Add the tbuffer data to buffer.
		buffer.append(tbuffer.getBuffer(), tbuffer.getStart(), tbuffer.getEnd(), tbuffer.getTag());
	}

	/**
	 * Populates the fields of the structure from the supplied buffer.
	 * 
	 * @param buffer MessageBuffer
	 * @exception ExceptionFormatter
	 */
	@Override
	public void read(MessageBuffer buffer) throws ExceptionFormatter {

		// Create a temporary buffer to hold the message segment
		MessageBuffer tbuffer = buffer.openSegment();
		// Get the head element.
		readHeader(tbuffer);
		// Get the records.
		r1.read(tbuffer);
		r2.read(tbuffer);
		r3.read(tbuffer);
		// Close the message segment.
		tbuffer.closeSegment();
	}
}
