package SelteVia;

/** Why a provider script runs: connect, disconnect, a metadata listing or table data. */
public enum CallType {
  CALL_CONNECT, CALL_DISCONNECT, CALL_TABLE_META, CALL_TABLE_DATA
}
