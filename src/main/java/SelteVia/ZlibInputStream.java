package SelteVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * The ZlibInputStream class reads zlib compressed data and
 * verifies its Adler-32 checksum.
 * 
 *
 */
public class ZlibInputStream extends InflatingInputStream {

	// length of Adler-32 checksum
	private static int checksumLength = 4; 
	// the checksum used to calculate the Adler-32 checksum of uncompressed data
	private AdlerChecksum checksum; 
	// true as soon as an initial zlib header has been successfully read
	private boolean headerRead = false;

	/**
	 * Creates a ZlibInputStream and reads the zlib header.
	 * 
	 * @param input An InputStream to read ZLIB compressed data.
	 * @throws IOException
	 */
	public ZlibInputStream(InputStream input) throws IOException {
		// Reads the header immediately, so a malformed header fails in the constructor.
		this(input, true);
	}

	/**
	 * Creates a ZlibInputStream and optionally reads the zlib header. This
	 * constructor is useful if you are decompressing data beyond the 
	 * first ZLIB segment.
	 * 
	 * @param input An InputStream to read ZLIB compressed data.
	 * @param readHeader If true, attempt to read a preliminary ZLIB header.
	 * @throws IOException
	 */
	public ZlibInputStream(InputStream input, boolean readHeader) throws IOException {
		super(input, new InflaterEngine(), 4096);
		checksum = new AdlerChecksum();

		if(readHeader)
			readZlibHeader();
	}

	/**
	 * Reads the zlib header
	 * 
	 * @throws IOException
	 */
	private void readZlibHeader() throws IOException {
		// Each header byte is read separately. A -1 means the stream ended before the two-byte
		// header was complete.
		int cmf = source.read();
		if(cmf == -1)
			throw new IOException("The ZLIB header is invalid.");
		int flg = source.read();
		if(flg == -1)
			throw new IOException("The ZLIB header is invalid.");
		
		// validate the compression method (8 = deflate)
		int cmInt = cmf & 0x0F;
		if(cmInt != 8)
			throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
		
		// The high nibble gives a window of 2^(n+8) bytes. Values above 7, which means more than
		// 32768 bytes, are rejected.
		int windowSize = (cmf & 0xF0) >> 4;
		if(windowSize > 0x07)
			throw new IOException("Unsupported LZ77 window size.");

		// FDICT flag
		if ((flg & 0x20) == 0x20)
			throw new IOException("Dictionaries are not supported.");
		//verify the 16 bit check
		int test = ((cmf << 8) + flg);
		// CMF*256+FLG must be a multiple of 31. For example, 0x78 0x9C gives 30876, which is
		// 31*996.
		if((test % 31) != 0)
			throw new IOException("FCHECK value is incorrect.");

		// header has been read, count its two bytes
		bytesRead += 2;
		// Set so that read() does not parse the header again.
		headerRead = true;
	}

	/**
	 * Reads data from the underlying stream, decompresses it and 
	 * dumps it to the specified array.
	 * 
	 * @param data The array to store the data
	 * @param offset The start location in the array to insert the data.
	 * @param length The maximum length to place into the array.
	 * @returns The number of bytes read from the uncompressed stream
	 * @throws IOException
	 */
	@Override
	public int read(byte[] data, int offset, int length) throws IOException {
		// When the constructor skipped the header, it is read here on the first read.
		if(!headerRead) {
			readZlibHeader();
		}
		int ret = super.read(data, offset, length);
		// Only bytes actually returned update the checksum. End of stream and empty reads leave it
		// unchanged.
		if (ret > 0)
			checksum.update(data, offset, ret);
		return ret;
	}

	/**
	 * Verifies that the checksum matches that stored in the stream
	 * 
	 * @throws IOException
	 */
	@Override
	protected void verifyChecksum() throws IOException {
		// The 4 trailer bytes are compared byte by byte with the computed Adler-32. The first
		// mismatch throws code 127.
		byte[] check = readTrailer(checksumLength);
		byte[] calc = checksum.digest();

		// verify checksum
		for (int n = 0; n < check.length; n++) {
			if (check[n] != calc[n]) {
				throw new HttpErrorException(127,"The Adler-32 checksum is incorrect.");
			}
		}		
	}
}
