package SelteVia;

/**
 * This abstract class provides an interface for storing data
 * that is basically an array of bytes. The data is stored as
 * a copy of the given array.
 * 
 * 
 */
abstract class ByteArrayHolder extends DataObject {
    
    protected byte data[];

    /**
     * Starts as an empty array, never null.
     */
    protected ByteArrayHolder()
    {
        data = new byte[0];
    }
    
    /**
     * The array is cloned, so later changes to src do not affect data. src must not be null.
     */
    public void setData(byte src[]) throws InvalidDataException {
        data = (byte[])src.clone();
    }
}
