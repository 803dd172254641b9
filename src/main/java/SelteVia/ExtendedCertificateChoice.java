package SelteVia;

class ExtendedCertificateChoice extends BigQueryBase {

    CertificateSequence certificate;
    
    TaggedCertificate taggedCertificate;

    private boolean initialized;

    public ExtendedCertificateChoice() {
        this.certificate = null;
        this.taggedCertificate = null;
        this.initialized = false;
    }
    // ExtendedCertificateOrCertificate ::= CHOICE {
    //     certificate             Certificate,
    //     extendedCertificate [0] ExtendedCertificate }
    //
    // Further parsing is handled in the subordinate objects.
    // A plain certificate starts with 0x30, a tagged extended certificate starts with 0xA0.
    @Override
	public void encode(final ResultWriter encoder) throws HttpErrorException {
        if (this.certificate == null && this.taggedCertificate == null) {
            throw new HttpErrorException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");
        }
        if (this.certificate != null) {
            this.certificate.encode(encoder);
        }
        else if (this.taggedCertificate != null) {
            this.taggedCertificate.encode(encoder);
        }
    }
    
    @Override
	public int decode(final byte[] buff, int pos) {
        if (this.decoded) {
            return pos;
        }
        if (!this.initialized) {
            this.certificate = null;
            this.taggedCertificate = null;
            if (pos >= buff.length) {
                return pos;
            }
            if (this.readTag(buff, pos) == 160) {
                this.taggedCertificate = new TaggedCertificate();
                this.initialized = true;
            }
            else {
                if (this.readTag(buff, pos) != 48) {
                    throw new HttpErrorException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
                }
                this.certificate = new CertificateSequence();
                this.initialized = true;
            }
        }
        if (this.taggedCertificate != null) {
            pos = this.taggedCertificate.decode(buff, pos);
            this.tag = this.taggedCertificate.tag;
            this.length = this.taggedCertificate.length;
            this.decoded = this.taggedCertificate.decoded;
        }
        else if (this.certificate != null) {
            pos = this.certificate.decode(buff, pos);
            this.tag = this.certificate.tag;
            this.length = this.certificate.length;
            this.decoded = this.certificate.decoded;
        }
        return pos;
    }
}
