/*
 * Fixed-size view over an Item array. Its getter checks bounds and throws ItemException code 3
 * with the bad index, instead of ArrayIndexOutOfBoundsException.
 */
package SelteVia;

class ItemList
{
	public ItemList(Item[] items)
	{
		this.items = items;
	}

	public int size()
	{
		return items.length;
	}

	public Item getItem(int index)
		throws ItemException
	{
		if ((index > -1) && (index < size())) {
			return items[index];
		} else {
			throw new ItemException(3, SqlErrors.format("The index '{0}' is out of range.", Integer.valueOf(index)));
		}
	}

	private Item items[];
}
