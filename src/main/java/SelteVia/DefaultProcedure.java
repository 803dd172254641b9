package SelteVia;

/**
* DefaultProcedure adds nothing to its base class.
*/
public class DefaultProcedure
	extends ProcedureBase
{
}
