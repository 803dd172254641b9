package SelteVia;

/**
 * Keyed hash from two digests of one algorithm: the inner hashes ipad then the message, the outer
 * hashes opad then the inner result.
 */
abstract class HmacEngine extends ByteArrayHolder {
	/** The digest algorithm. */
	private String digestName;
	private byte[] ipad;
	private byte[] opad;
	/** Buffer for the current input block. */
	private byte[] key	=	null;
    /** Whether hashing has begun. */
    private boolean initialized		=	false;
	
	/** The inner and outer message digests. */
    private DigestEngine innerDigest	=	null;
    private DigestEngine outerDigest	=	null;

	/** The position within the buffer. */
	private int bufferPos = 0;
	
	/** The length of the block for the current algorithm. */
	private int blockSize = 64;
	
	protected HmacEngine(String digest, byte[] key) throws HashException {
		// Order matters: setData needs blockSize and the pads from setDigestAlgorithm, and
		// innerDigest from initDigest to hash long keys.
		setDigestAlgorithm(digest);
		initDigest(digest);
		setData(key);
	}
	
	/**
	 * Sets the digest algorithm to the specified method.
	 * @param digestStr The new algorithm.
	 * @throws HashException If the algorithm is invalid.
	 */
	public void setDigestAlgorithm(String digestStr) throws HashException {
		if (StringUtil.equalsIgnoreCase(digestStr, "SHA1")) {
			blockSize = 64;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "SHA224")) {
			blockSize = 64;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "SHA256")) {
			blockSize = 64;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "SHA384")) {
			blockSize = 128;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "SHA512")) {
			blockSize = 128;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "MD5")) {
			blockSize = 64;
		} else if (StringUtil.equalsIgnoreCase(digestStr, "RIPEMD160")) {
			blockSize = 64;
		} else {
			throw new HashException("Keyed hash algorithm " + digestStr + " is not supported.");
		}
	    // Pads are one algorithm block long: 64 bytes, or 128 for SHA384 and SHA512.
	    ipad = new byte[blockSize];
	    opad = new byte[blockSize];
	}

	/**
	 * Initalizes the digest to the specified algorithm.
	 * @param name The name of the algorithm to use to generate digests.
	 * @throws HashException If the algorithm is invalid.
	 */
	public void initDigest(final String name) throws HashException {
		digestName = name;
		innerDigest = createDigest(digestName);
		outerDigest = createDigest(digestName);
		initialized = false;
		// hashValue is sized from the digest length; 256 bits gives 32 bytes.
		hashBits = Digests.bitLength(outerDigest);
        hashValue = new byte [hashBits/8];
	}

	protected DigestEngine createDigest(String name) throws HashException {
		return Digests.create(name);
	}

	/**
	 * Sets the key data to be used.
	 * @param keyData The key to use.
	 * @throws HashException If hashing has already begun.
	 */
	@Override
	public void setData(final byte[] keyData) throws HashException {
		// Rekeying is refused after the first update until reset clears initialized.
		if (initialized) {
			throw new HashException("Cannot set key once hashing has begun.");
		}
		if (keyData == null) {
			data = new byte[0];
		} else if (keyData.length > blockSize) {
			data = innerDigest.digest(keyData);
		} else {
			data = (byte[]) keyData.clone();
		}
		/* Clear the ipad and opad arrays. */
		for (int i = 0; i < blockSize; i++) {
			ipad[i] = opad[i] = 0;
		}
		/* store the key in the ipad and opad arrays. */
		System.arraycopy(data, 0, ipad, 0, data.length);
		System.arraycopy(data, 0, opad, 0, data.length);
		/* XOR this with the padding Bytes */
		for (int i = 0; i < blockSize; i++) {
			// Standard HMAC pad bytes, applied across the whole block, including the zero fill.
			ipad[i] ^= 0x36;
			opad[i] ^= 0x5c;
		}
	}

    /**
     * Resets the hasher.
     * @throws HashException
     */
    @Override
    public void reset() throws HashException {
        initialized	= false;
    	bufferPos			=	0;
    	innerDigest.reset();
    	outerDigest.reset();
    }

	/**
     * Updates the message digest with the specified byte array.
     * @param in	The input byte array.
     * @param off	The offset for the array.
     * @param len	The length of the byte array.
     * @throws HashException	If an error occurred.
     */
    @Override
    protected void update(byte [] in, int off, int len) throws HashException {
    	if (!initialized) {
    		innerDigest.reset();
    		// The first update feeds ipad as one full block, so message bytes always start on a
    		// block boundary.
    		innerDigest.processBlock(ipad, 0, blockSize, ipad, 0);
    		key = new byte [blockSize];
    		initialized	= true;
    	}
        int input = 0;

        while (input < len) {
			// Input is gathered into whole blocks; each full block is processed at once and a
			// partial tail waits in the buffer for doFinal.
			int cnt = Math.min(key.length - bufferPos, len - input);
			System.arraycopy(in, off + input, key, bufferPos, cnt);
			bufferPos += cnt;
			input += cnt;
			if (bufferPos == key.length) {
				innerDigest.processBlock(key, 0, key.length, key, 0);
				bufferPos = 0;
			}
        }
    }

	/**
     * Finalizes processing and returns the digest value.
     * @return	The digest value.
     * @throws	HashException If an error occurred.
     */
    @Override
    protected byte[] doFinal() throws HashException {
        // Finish the inner digest with the last buffered block, then hash its result with the outer pad.
        if (!initialized) {
        	update(new byte[0], 0, 0);
        }
        innerDigest.finalUpdate(key, 0, bufferPos);
    	bufferPos = 0;
        byte [] innestDigest = Digests.result(innerDigest);
        outerDigest.reset();
        outerDigest.processBlock(opad, 0, blockSize, opad, 0);
        outerDigest.finalUpdate(innestDigest, 0, innestDigest.length);
        // The same hashValue array is returned on every call, so a caller holding it sees later
        // results overwrite it.
        System.arraycopy(Digests.result(outerDigest), 0, hashValue, 0, hashBits/8);
        return hashValue;
    }
}
