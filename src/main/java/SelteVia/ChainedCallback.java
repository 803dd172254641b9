package SelteVia;

class ChainedCallback extends DataServiceTask
{
		@Override
		protected CacheOperation process() throws Exception
		{
			return super.process();
		}

		/**
		 * Returns the result unchanged. process only defers to the superclass.
		 */
		@Override
		protected CacheOperation wrapResult(CacheOperation res) throws Exception
		{
			return res;
		}

}
