/*
 * Writes its inherited field name to a ResultWriter, with type code 2 set at construction.
 */
package SelteVia;

class FieldWriter extends FieldWriterBase {

  public FieldWriter() {
		super.fieldType = 2;
	}

	@Override
	public void write(ResultWriter writer) throws ValidationException {
		writer.writeField(fieldName, fieldType);
	}
}
