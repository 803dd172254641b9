/*
 * Declares callbacks that emit parameters keyed by a class string: begin, generic, input, output,
 * binary and flag values.
 */
package SelteVia;

public interface ParameterWriter {
	public void writeParameter(String cls, int paramType, String value);
	public void begin(String cls);
	public void writeInput(String cls, int paramType, String value);
	public void writeOutput(String cls, int paramType, String value);
	public void writeBinary(String cls, byte[] value, boolean isOutputOnly);
	public void writeFlags(String cls, int paramType, boolean[] outputFlags);
}
