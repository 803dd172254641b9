package SelteVia;

/** NetUtil under the name the legacy PBKDF2 code gives it. */
class LegacyNetUtil extends NetUtil {
}
