package SelteVia;

import java.util.Arrays;

/** The parameters of one or more stored procedures. */
public class ProcedureParameterCollection extends ProcedureMetadata {
  public ProcedureParameterCollection() {
  }

  public ProcedureParameterCollection(ProcedureParameterInfo[] parameters) {
    addAll(Arrays.asList(parameters));
  }
}
