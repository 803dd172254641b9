package SelteVia;

/**
* An array of signatures, one for each signer.
* <pre>
* SignerInfos ::=
* SET OF SignerInfo
* </pre>
*/
class SignerInfosSet extends ItemSet {
	/**
	* Set the ASN.1 tag value.
	*/
	public SignerInfosSet() {
		// 49 is the DER tag byte for a SET.
		tag = 49;
	}

	@Override
	public void encodeTo(ResultWriter encoder) throws HttpErrorException {
		ResultWriter subEncoder = new ResultWriter();
		for (int i = 0;i < items.size();i++) {
			// Every item must be a SignerInfo. Any other type fails the whole encode before
			// anything reaches encoder.
			if (!(items.get(i) instanceof SignerInfo)) {
				throw new HttpErrorException(222, "Type validation error in SignerInfos.");
			}
			((SignerInfo)items.get(i)).encodeTo(subEncoder);
		}
		subEncoder.writeTag(tag);
		encoder.write(subEncoder.toByteArray());
	}

	/*
	* Creates a new element of the set.
	*/
	@Override
	protected FieldBase createSignerInfo() {
		return new SignerInfo();
	}
}
