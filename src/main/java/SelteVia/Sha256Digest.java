package SelteVia;

public class Sha256Digest extends HmacEngine
{

    public Sha256Digest() throws ProcessingException
    {
        // A null byte array is passed on unchanged to HmacEngine.
        this(null);
    }

    public Sha256Digest(byte bytes[]) throws ProcessingException
    {
        super("SHA256", bytes);
    }
}
