/*
 * GETDATE function: it checks the arguments, then returns a fresh DateEvaluator's result for them.
 */
package SelteVia;

public class GetDateFunction extends BaseFunction
{
  public GetDateFunction(){
    super("GETDATE", 93, 0, 0);
  }
  
  @Override
  public Object evaluate(Object[] values) throws Exception
  { 
    validateArgs(values);
    return new DateEvaluator().evaluate(values);
  }
}
