/*
 * Constructs an AggregateFunction with the name "MIN".
 */
package SelteVia;

class MinFunction extends AggregateFunction {
    public MinFunction() {
        super("MIN");
    }
}
