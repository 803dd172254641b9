package SelteVia;

class HuffmanNode {

    public int weight;
    public int symbol;
    public HuffmanNode left, right;

	// constructor to make a leaf node for a symbol with a given frequency
    public HuffmanNode (int weight, int symbol) {
        this.weight = weight;
        this.symbol = symbol;
        this.left = null;
        this.right = null;
    }

	// constructor to join two nodes and make a node of the sum of their weights
    public HuffmanNode (HuffmanNode left, HuffmanNode right){
		this.left = left;
		this.right = right;
		this.weight = left.weight + right.weight;
		symbol = -1;
	}
	
	/**
	 * Stores code lengths, not codes, indexed by symbol, so the array must be longer than the
	 * largest symbol. Start at depth 0: a root joining two leaves gives each length 1.
	 */
	public void assignCodes(byte[] codeofRoot, int depth) {
		// depth = measured from the root i.e. the depth in the tree
		if (left == null)
			// leaf node: its code length is its depth
			codeofRoot[symbol] = (byte)depth;
		else {
            left.assignCodes(codeofRoot, depth+1);
			right.assignCodes(codeofRoot, depth+1);
		}
	}

}
