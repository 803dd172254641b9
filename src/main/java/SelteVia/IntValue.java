/*
 * Holds an int given directly or parsed from decimal text with Integer.parseInt, which throws
 * NumberFormatException on bad text.
 */
package SelteVia;

public class IntValue {
	int value;

	public IntValue(int value){
		this.value = value;
	}
	public IntValue(String value) throws NumberFormatException{
		this.value = parseValue(value);
	}
	
	public int getValue() {
		return value;
	}

	public static int parseValue(String val) throws NumberFormatException{
		return Integer.parseInt(val);
	}
}
