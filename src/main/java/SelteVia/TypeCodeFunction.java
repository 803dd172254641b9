/*
 * TypedFunction whose constructor sets type code 17; everything else is inherited.
 */
package SelteVia;

class TypeCodeFunction extends TypedFunction {
    public TypeCodeFunction() {
        setTypeCode(17);
    }
}
