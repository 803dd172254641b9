/*
 * Writes three sub-commands and then the code 0x30 into a scratch packet, then copies its bytes to
 * the caller's writer; readBody parses the sub-commands in the same order.
 */
package SelteVia;

//three sub-commands written and read in sequence
class ChainedCodec2 extends FieldBase {
	SubCommand cmd1 = new SubCommand();
	SubCommand cmd2 = new SubCommand();
	SubCommand cmd3 = new SubCommand();
	
	public ChainedCodec2() {
		this.code = 0x30;
	}
	@Override
	public void writeTo(ResultWriter packet1)
			throws HttpErrorException {
		ResultWriter packet = new ResultWriter();
		this.cmd1.writeTo(packet);
		this.cmd2.writeTo(packet);
		this.cmd3.writeTo(packet);
		packet.writeInt(this.code);
		packet1.writeBytes(packet.toBytes());
	}
	
	@Override
	protected int readBody(byte[] buf, int ptr1) {
		int ptr2 = this.cmd1.parse(buf, ptr1);
		// An incomplete sub-command stops parsing here and its offset is returned; readTail runs
		// only after all three sub-commands complete.
		if (!this.cmd1.complete) {
			return ptr2;
		}
		ptr1 = ptr2;
		ptr2 = this.cmd2.parse(buf, ptr1);
		if (!this.cmd2.complete) {
			return ptr2;
		}
		ptr1 = ptr2;
		ptr2 = this.cmd3.parse(buf, ptr1);
		if (!this.cmd3.complete) {
			return ptr2;
		}
		ptr1 = ptr2;
		return this.readTail(buf, ptr1); 
	}
}
