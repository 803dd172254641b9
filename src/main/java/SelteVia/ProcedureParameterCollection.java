package SelteVia;

import java.util.Arrays;

/** The parameters of one or more stored procedures. */
public class ProcedureParameterCollection extends ProcedureMetadata {
  public ProcedureParameterCollection() {
  }

  public ProcedureParameterCollection(ProcedureParameterInfo[] parameters) {
    addAll(Arrays.asList(parameters));
  }

  // The parameters as QueryCache writes them into asys_procedureparameters.
  /** procedure.parameter: unique among the parameters of all procedures. */
  public String getId(int i) {
    return get(i).getProcedureName() + "." + get(i).getParameterName();
  }

  public int getDirection(int i) {
    return get(i).getDirection();
  }

  public String getProcedureName(int i) {
    return get(i).getProcedureName();
  }

  public String getParameterName(int i) {
    return get(i).getParameterName();
  }

  public int getOrdinal(int i) {
    return get(i).getOrdinal();
  }

  public String getDataType(int i) {
    return get(i).getTypeName();
  }
}
