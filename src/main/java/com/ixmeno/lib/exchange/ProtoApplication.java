/*
 * Base Application that initialises logging and ExchangeLib from the subclass's id getters, then
 * pings the server on startup.
 */
package com.ixmeno.lib.exchange;

import android.app.Application;

import com.ixmeno.lib.exchange.common.Log;

public abstract class ProtoApplication extends Application
{
	protected abstract String getGA_ID();

	protected abstract String getTJ_ID();
	
	protected abstract String getTJ_KEY();
	
	protected abstract String getAD_PACK();
	
	protected abstract String getEDIT();
	
	@Override
	public void onCreate()
	{
		Log.checkInit(this.getApplicationContext());
		try
		{
			ExchangeLib.init(this.getApplicationContext(), getGA_ID(), getTJ_ID(), getTJ_KEY(), getAD_PACK(), getEDIT());
	
		}
		catch (IdentException e)
		{
			e.printStackTrace();
			// On IdentException, onCreate returns before super.onCreate() and skips the ping.
			return;
		}
		super.onCreate();
		ExchangeLib.ping();
	}
}
