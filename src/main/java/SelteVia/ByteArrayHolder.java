package SelteVia;

/**
 * This abstract class provides an interface for storing data
 * that is basically an array of bytes. The data is stored as
 * a copy of the given array.
 * 
 * 
 */
abstract class ByteArrayHolder extends DataObject {
    
    protected byte d[];

    /**
     * Starts as an empty array, never null.
     */
    protected ByteArrayHolder()
    {
        d = new byte[0];
    }
    
    /**
     * The array is cloned, so later changes to src do not affect d. src must not be null.
     */
    public void setData(byte src[]) throws InvalidDataException {
        d = (byte[])src.clone();
    }
}
