package SelteVia;

/** The base of DefaultProcedure; its callers use no member of it. */
public abstract class ProcedureBase {
}
