/*
 * Keeps a list of SafeBag items and writes or reads them as one ASN.1 element with tag 48, with
 * each bag handling its own encoding inside it.
 */
package SelteVia;

import java.util.Vector;

class SafeContentsList extends StructuredBase
{
	Vector items = new Vector();

	public SafeContentsList()
	{
		tag=48;
	}
  
	public void add(SafeBag item)
	{
		items.add(item);
	}

  @Override
  public void encode(Asn1Buffer holder)
  throws ErrorFormatter
  {
    Asn1Buffer contents = new Asn1Buffer();
    for (int i=0; i<items.size(); i++)
    {
    	// Because items is a raw Vector, each element is checked before the cast. A non-SafeBag
    	// stops encoding with error 222, and nothing is appended to holder.
    	if (!(items.get(i) instanceof SafeBag))
	        throw
		        new ErrorFormatter(
	          222,"Type validation error in SafeContents.");	        
    	((SafeBag) items.get(i)).encode(contents);
    }
    contents.setTag(tag);
    holder.appendEncoded(contents.getData(), contents.getOffset(), contents.getLength(), contents.getTag());
  }
 
  @Override
  public void decode(Asn1Buffer holder)
  throws ErrorFormatter
  {
    Asn1Buffer subHolder = holder.readSequence();
    checkTag(subHolder);
    // Decoding replaces any items added earlier instead of appending to them.
    items = new Vector();
    while (!subHolder.isEnd())
    {
    	SafeBag item = new SafeBag();
        // Each bag is decoded with strict mode switched off, and bags are read until the sequence
        // end is reached.
        item.setStrict(false);
        item.decode(subHolder);
        items.add(item);
    }
    subHolder.endSequence();
  }

}
