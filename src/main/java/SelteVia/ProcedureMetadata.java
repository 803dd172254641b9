package SelteVia;

import java.util.ArrayList;

/** The parameters of a stored procedure, as a callable statement's parameter metadata reads them. */
public class ProcedureMetadata extends ArrayList<ProcedureParameterInfo> {
  public int getCount() {
    return size();
  }
}
