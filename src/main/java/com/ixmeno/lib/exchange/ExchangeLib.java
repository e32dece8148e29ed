/*
 * Static entry point that wires settings, event collection, preferences and the user passport to
 * one Context. It also pings the common server at most about every four hours. The public init
 * must run before ping, because ping and the connection code read oPrefs, oPassport and the stored
 * context. The ping itself runs on ExchangeCommander's pool, and only a non-null server answer
 * records the time in the "exchange" preferences.
 */
package com.ixmeno.lib.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Dates;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.Passport;
import com.ixmeno.lib.exchange.common.SERVERS;
import com.ixmeno.lib.exchange.common.SettingsExchange;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

public class ExchangeLib 
{

    private static Context oContext;
    
    private static SharedPreferences oPrefs;
    
    private static long nLastConnect = 0;
    
	/** Пасспорт пользователя*/
	public static Passport oPassport;
    
    
    /**
     * Инициализация
     * @param oNewContext Контекст
     * @throws IdentException
     */
    private static void init(Context oNewContext) throws IdentException
    {
    	oContext = oNewContext;
    	SettingsExchange.init(oContext.getApplicationContext());
    	EventCollector.init(oContext.getApplicationContext());
		// The preferences and passport are created only on the first init; later calls keep them
		// but still replace the context.
		if(oPrefs == null) 
		{
			oPrefs = oContext.getSharedPreferences("exchange",Context.MODE_PRIVATE );
		}
    	if(oPassport == null)
    	{
    		oPassport = new Passport().init(oContext);
    	}
    	// Reloads the last successful contact time; 0 when nothing was stored, which makes the
    	// first ping always due.
    	nLastConnect = oPrefs.getLong("last", 0);
    }
    
    /**
     * Инициализация 
     * @param oNewContext Контекст приложения
     * @param sEdition Идентификатор издания для различия версий приложения
     * @throws IdentException 
     */
    public static void init(Context oNewContext, String sGA_ID, String sTJ_ID, String sTJ_KEY, String sAD, String sEdition) throws IdentException
    {
    	// The edition is applied before the private init runs, while the other ids are applied
    	// after it. Empty or null values leave the existing settings untouched, and TJ values
    	// change only as a pair.
    	if(!TextUtils.isEmpty(sEdition)) SettingsExchange.IDENT_EDITION = sEdition;
    	init(oNewContext);
        if(!TextUtils.isEmpty(sGA_ID)) SettingsExchange.GA_ID = sGA_ID;
        if(!TextUtils.isEmpty(sTJ_ID) && !TextUtils.isEmpty(sTJ_KEY))
        {
	        SettingsExchange.TJ_ID = sTJ_ID;
	        SettingsExchange.TJ_KEY = sTJ_KEY;
        }
        if(!TextUtils.isEmpty(sAD)) SettingsExchange.AD_PACK = sAD;
    }
    
    /**
     * Отправляет пинг на сервер, если с последнего соединения прошло более 4 часов,
     * и при успешном ответе запоминает время
     */
    public static void ping()
    {
		// 14400000 ms is 4 hours. A ping at 10:00 that succeeded makes the next ping due after
		// 14:00.
		if(Dates.getTimeNow() > nLastConnect + 14400000L)
    	{
			ExchangeCommander.execute(new Runnable()
			{
				@Override
				public void run() 
				{
					String sAnswer = ConnectionUnit.sendPacket(SERVERS.SRV_COMMON, PacketsCommon.preparePacket());
					// Only the stored value is updated; nLastConnect in memory changes only when
					// init reloads it.
					if(sAnswer != null)
						oPrefs.edit().putLong("last", Dates.getTimeNow()).commit();
				}
			}, 0);
    	}
    }
    
    /**Возвращает текущий контекст*/
    public static Context getContext()
    {
    	return oContext;
    }
}
