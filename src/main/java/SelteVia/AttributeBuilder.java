package SelteVia;

/** Base of the builders that turn parsed statements into a data source's query attributes. */
public abstract class AttributeBuilder {
}
