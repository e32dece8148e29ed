/*
 * Holds process-wide static settings read by other classes: platform, application, edition and
 * vendor identifiers, a debug logging flag, and optional analytics keys. init derives the
 * identifiers from the Context's package name and must run before Passport.init copies them. It
 * throws IdentException when the package name matches no known application. IxmenoApplications is
 * the lookup that maps a package name to those identifiers.
 */
package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.ixmeno.lib.exchange.IdentException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Настройки сборки, переменные обмена и пр
 *
 */
public class SettingsExchange
{
	public static String	LOG_TAG			= "";								//!< tag for ident (default package name)
	public static boolean	toLog			= false;							//!< флаг дополнительного логирования
	public static String	IDENT_PLATFORM	= "";								//!< indent platform
	public static String	IDENT_APP		= "";								//!< indent app
	public static String	IDENT_EDITION	= "";								//!< edition
	public static String	VENDOR			= "";								//!< vendor
	public static String	GA_ID;												//!< Google Analytics ID
	public static String	TJ_ID;												//!< TapJoy ID
	public static String	TJ_KEY;												//!< TapJoy KEY
	public static String    AD_PACK;                                            //!< рекламный пакет

	/**
	 * Инициализация настроек по контексту приложения.
	 */
	public static void init(Context oContext) throws IdentException
	{
		// Bit test on the application flags, so extra logging is on only for debuggable builds.
		toLog			= (oContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		LOG_TAG			= oContext.getPackageName();
		IDENT_PLATFORM	= IxmenoApplications.getPlatform();
		// Reads LOG_TAG, so the package name must be stored on the line above first.
		IDENT_APP		= IxmenoApplications.getIdentApp(LOG_TAG);
		VENDOR          = IxmenoApplications.getVendorApp(LOG_TAG);
		// Checked after all assignments, so the other fields are already set when the exception is
		// thrown.
		if (TextUtils.isEmpty(IDENT_APP))
			throw new IdentException("Unknown application");
	}

	public static boolean hasTapjoy()
	{
		return !TextUtils.isEmpty(TJ_ID) && !TextUtils.isEmpty(TJ_KEY);
	}

	public static boolean hasGA()
	{
		return !TextUtils.isEmpty(GA_ID);
	}

	/**
	 * Определение идентификатора приложения
	 *
	 */
	private static class IxmenoApplications
	{
		/**
		 * Считывание настроек
		 * @param sPackageName имя пакета
		 * @return ид приложения
		 */
		protected static String getIdentApp(String sPackageName)
		{
			// Stays "" when nothing matches, which init turns into an IdentException.
			String sRes = "";
			ArrayList<Pair<String, String>> aList = getList();
			try {
				Iterator<Pair<String, String>> iterator = aList.iterator();
				while (iterator.hasNext())
				{
					Pair<String, String> oPair = iterator.next();
					// Suffix match, and the first list entry wins: "com.ixmeno.browser" gives
					// "browser", while "com.ixmeno.browser2" gives "".
					if (sPackageName.endsWith(oPair.first))
					{
						sRes = oPair.second;
						break;
					}
				}
			} catch (Exception e) {}
			return sRes;
		}

		/**
		 * Создание спика используемых приложений.
		 * @return Список ид приложений
		 */
		private static ArrayList<Pair<String, String>> getList()
		{
			ArrayList<Pair<String, String>> aRes = new ArrayList<Pair<String,String>>();
			aRes.add(new Pair<String, String>(".browser", "browser"));
			return aRes;
		}

		public static String getVendorApp(String sPackName)
		{
			// The dots on both sides require a whole package segment: "com.wada.browser" gives
			// "wada", but a name ending in ".wada" gives "ixmeno".
			return ((sPackName.contains(".wada.")) ? "wada" : "ixmeno");
		}

		/**
		 * Отдает идентификатор платформы
		 * @return индент платформы
		 */
		public static String getPlatform()
		{
			return "android";
		}
	}
}
