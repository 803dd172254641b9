package SelteVia;

public class Sha384Digest extends HmacEngine
{

    public Sha384Digest() throws HashException
    {
        // A null byte array is passed on unchanged to HmacEngine.
        this(null);
    }

    public Sha384Digest(byte bytes[]) throws HashException
    {
        super("SHA384", bytes);
    }
}
