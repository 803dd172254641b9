package SelteVia;

/** How a connection runs SQL: as the data source allows (Default) or with the engine's own SQL on top (EnhancedQuery). */
public enum QueryMode {
  Default, EnhancedQuery
}
