package SelteVia;

/** The provider setting names under the name the connection base uses. */
public interface vj extends ConfigKey {
}
