/*
 * Column type that configures itself with fixed arguments and sets type 3.
 */
package SelteVia;

class DefaultSettings extends ColumnType
{

    public DefaultSettings()
    {
        configure(3, 6, false);
        type = 3;
    }
}
