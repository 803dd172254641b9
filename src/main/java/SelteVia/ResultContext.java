package SelteVia;

import java.util.List;

/** The evaluation context of a plan: its result columns and the query's parameters. */
public class ResultContext extends EvalContext {
  private List<ColumnKey> columns;

  public void setColumns(List<ColumnKey> columns) {
    this.columns = columns;
  }

  public void setParameters(List<ParameterItem> parameters) {
    getParameters().clear();
    for (ParameterItem p : parameters)
      if (p instanceof QueryParameter)
        getParameters().add((QueryParameter) p);
  }
}
