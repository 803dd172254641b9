/*
 * Column type preset that calls init with fixed arguments and then overrides size with 3.
 */
package SelteVia;

class DefaultConfig extends ColumnType {
    public DefaultConfig() {
        this.init(27, 4, false);
        this.size = 3;
    }
}
