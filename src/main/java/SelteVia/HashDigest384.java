/*
 * Selects a 384-bit output from the 64-bit word digest base, loading eight fixed initial chaining
 * values on construction and on every reset.
 */
package SelteVia;

public class HashDigest384 extends Sha512BaseDigest {
	public HashDigest384() {
		bitLength = 384;
		// Any exception from reset is discarded, so construction never throws.
		try {
			reset();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		HashDigest384 n = new HashDigest384();
		// Copies the running state into a fresh instance.
		copyTo(n);
		return n;
	}

	@Override
	public void reset() throws CryptoException {
		super.reset();
		// initial chaining values
		state[0] = -3766243637369397544L;
		state[1] = 7105036623409894663L;
		state[2] = -7973340178411365097L;
		state[3] = 1526699215303891257L;
		state[4] = 7436329637833083697L;
		state[5] = -8163818279084223215L;
		state[6] = -2662702644619276377L;
		state[7] = 5167115440072839076L;
	}
}
