package SelteVia;

/**
 * A field with a fixed width of 12.
 */
class FixedWidthField extends FieldBase
{
  public FixedWidthField()
  {
    // The width is fixed at 12 and is passed along with the type on every write.
    width = 12;
  }

  @Override
  public void writeField(ResultWriter writer) throws HttpErrorException
  {
    writer.writeValue(type, width);
  }
}
