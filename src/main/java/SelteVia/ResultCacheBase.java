/*
 * Declares a public cache type that inherits all BaseCache behavior, adding no members.
 */
package SelteVia;

public class ResultCacheBase extends BaseCache
{
}
