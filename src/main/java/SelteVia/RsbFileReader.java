package SelteVia;

/** The file service scripts are read through. */
public class RsbFileReader extends FileServiceBase {
  public RsbFileReader(Object owner) {
  }
}
