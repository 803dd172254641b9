package SelteVia;

/**
 * Encoder state machine. State 0 writes the header and allocates the model, then encodes. State 1
 * restarts. State 3 continues. State 2 hands out what is left in the sink; any other state returns 0.
 */
class PpmdOutputStream extends EncoderBase {
	private PpmdModel model;
	private boolean resetPending = false;
	private int order = 16;
	private int memorySize = 64;
	
	public PpmdOutputStream(int order, int memorySize) {
		this.order = order;
		this.memorySize = memorySize;
		bitSink = new BitOutputBuffer();
		state = 0;
		position = 0L;
		buffer = new byte[65535];
		bufferPos = 0;
		bufferLimit = 0;
		reset();
	}
		
	@Override
	public int encode(byte[] dest, int pos, int count) throws ErrorFormatter {
		try {
			switch (state) {
			case 0: {
				// order and memory size are packed into the two header bytes
				int props = 0xFFFF & (order-1 | ((memorySize-1) << 4));
				bitSink.writeBits(props & 0xFF, 8);
				bitSink.writeBits((props >>> 8) & 0xFF, 8);
				model = new PpmdModel(order, memorySize);
				if (!model.allocate(0))
					throw new ErrorFormatter(153, "Memory allocation for PPMd failed!");
				state = 3;
				break;
			}
			case 1: {
				// After a pending reset the header has already gone out, so it is not repeated.
				if (!resetPending) {
					int props = 0xFFFF & (order-1 | ((memorySize-1) << 4));
					bitSink.writeBits(props & 0xFF, 8);
					bitSink.writeBits((props >>> 8) & 0xFF, 8);
				}
				
				if (model == null) {
					model = new PpmdModel(order, memorySize);
					if (!model.allocate(0))
						throw new ErrorFormatter(153, "Memory allocation for PPMd failed!");
				}
				PpmdModel.Coder coder = model.new Coder();
				model.encode(coder, bitSink);			
				int num = emit(dest, pos, count);
				state = 2;
				resetPending = false;
				return num;
			}
			case 3:
				break;
			case 2:
				return emit(dest, pos, count);
			default:
				return 0;
			}
			resetPending = true;
			PpmdModel.Coder coder = model.new Coder(this);
			int result = model.encode(coder, bitSink);
			int num = emit(dest, pos, count);
			
			// A result of 1 ends the stream. Later calls hand out the rest of the sink.
			if (result == 1) {
				state = 2;
			}
			return num;
		} catch (Exception e) {
			throw new ErrorFormatter(101, "Error encoding data.");
		}
	}

}
