package SelteVia;

public class Sha384Digest extends HashAlgorithm
{

    public Sha384Digest() throws HashException
    {
        // A null byte array is passed on unchanged to HashAlgorithm.
        this(null);
    }

    public Sha384Digest(byte bytes[]) throws HashException
    {
        super("SHA384", bytes);
    }
}
