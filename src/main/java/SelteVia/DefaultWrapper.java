/*
 * Adds nothing to Wrapper, so all behavior is inherited unchanged.
 */
package SelteVia;

class DefaultWrapper extends Wrapper 
{

}
