package SelteVia;

/**
* Block-based transform of byte data.
*/
public interface BlockTransform
{

	/**
	* Transforms a block of input data into the supplied output buffer.
	*
	* @param input input data block
	* @param inOffset offset in <code>input</code> at which to start processing the data
	* @param inLen length of data block
	* @param output buffer into which transformed data will be stored
	* @param outOffset offset in <code>output</code> at which to start inserting the data
	* @return the number of bytes written into <code>output</code>
	* @throws Exception if there is an error transforming the data
	*/
	public int transformInto(byte[] input, int inOffset, int inLen, byte[] output,
							 int outOffset)
	throws Exception;

	/**
	* Transforms a block of input data and returns the result.
	*
	* @param input input data block
	* @param inOffset offset in <code>input</code> at which to start processing the data
	* @param inLen length of data block
	* @return the input data block transformed to output data
	* @throws Exception if there is an error transforming the data
	*/
	public byte[] transform(byte[] input, int inOffset, int inLen)
	throws Exception;
}
