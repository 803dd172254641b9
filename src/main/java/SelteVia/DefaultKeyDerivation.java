/*
 * Prepares a ColumnType via configure(16, 3, false), then sets its scale field to 3.
 */
package SelteVia;

class DefaultKeyDerivation extends ColumnType {
  public DefaultKeyDerivation() {
    super();
    this.configure(16, 3, false);
    super.scale = 3;
  }
}
