package SelteVia;

/** The base of the caches of query results (see ResultCacheBase). */
public class BaseCache {
}
