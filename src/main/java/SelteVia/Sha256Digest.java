package SelteVia;

public class Sha256Digest extends DigestAlgorithm
{

    public Sha256Digest() throws ProcessingException
    {
        // A null byte array is passed on unchanged to DigestAlgorithm.
        this(null);
    }

    public Sha256Digest(byte bytes[]) throws ProcessingException
    {
        super("SHA256", bytes);
    }
}
