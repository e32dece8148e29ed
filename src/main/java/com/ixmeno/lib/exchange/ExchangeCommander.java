/*
 * Runs background tasks on a lazily created pool of two scheduler threads. It shuts the pool down
 * once five minutes pass with no new task, after queuing one last EventCollector.tryToSend.
 */
package com.ixmeno.lib.exchange;

import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExchangeCommander
{
	private static ScheduledExecutorService oExecutor = null;

	private static long nLast = 0;

	private static Runnable oKillTask = new Runnable(){

		@Override
		public void run()
		{
			synchronized (ExchangeCommander.class) {
			if( nLast < Dates.getTimeNow() - 5 * 60 * 1000 )
			{
				// The send is submitted before shutdown(), so it still runs. shutdown() lets
				// already queued work finish, and setting the field to null makes the next execute
				// build a fresh pool.
				oExecutor.submit(new Runnable()
				{
					@Override
					public void run()
					{
						EventCollector.tryToSend();
					}
				});
				oExecutor.shutdown();
				oExecutor = null;
			}
			}
		}
	};

	public static synchronized void execute(Runnable oRunnable, long nDelay)
	{
		if(oExecutor == null)
		{
			oExecutor = Executors.newScheduledThreadPool(2);
		}
		if(nDelay == 0)
		{
			oExecutor.submit(oRunnable);
		}
		else
		{
			oExecutor.schedule(oRunnable, nDelay, TimeUnit.MILLISECONDS);
		}
		nLast = Dates.getTimeNow();
		// Each call schedules a check six minutes plus its delay later. With delay 1000 the check
		// runs after 361000 ms and stops the pool only if nLast was not refreshed during the last
		// five minutes.
		oExecutor.schedule(oKillTask, 6 * 60 * 1000 + nDelay, TimeUnit.MILLISECONDS);
	}
}
