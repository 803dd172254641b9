/*
 * Base for cursors that keep a current position in an IndexedEntry array and check each new
 * position with IndexValidator.
 */
package SelteVia;

public abstract class IndexedCursor{
    protected int currentIndex;
    protected IndexedEntry[] entries;
    
    public int getCurrentIndex() {
		return currentIndex;
	}
    /**
     * The index is stored only if IndexValidator.failOutOfRange returns for an invalid one.
     */
    public void setCurrentIndex(int currentIndex) throws IndexValidationException {
    	 if (!IndexValidator.isValid(entries, currentIndex))
    		 IndexValidator.failOutOfRange(entries);
    	 this.currentIndex = currentIndex;
	}
}
