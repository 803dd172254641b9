package SelteVia;

/** Lock helpers of the mail clients. */
public class LockUtil
{
	/** Wakes every thread waiting on the lock. */
	public static void notifyWaiters(Object lock)
	{
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
