/*
 * Runs the inherited process step and hands its result back without wrapping it.
 */
package SelteVia;

class ChainedCallback extends DataServiceTask
{
		@Override
		protected RowCursor process() throws Exception
		{
			return super.process();
		}

		@Override
		protected RowCursor wrapResult(RowCursor res) throws Exception
		{
			return res;
		}

}
