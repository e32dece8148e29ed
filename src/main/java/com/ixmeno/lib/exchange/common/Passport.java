/*
 * Collects identification values about the device, user account, network and application into
 * fields in init, then turns the non-null ones into a JSONObject on demand. init must run before
 * getJson. It also clears the cached object, so the next getJson rebuilds from the fresh values.
 * Each reader helper catches its own failures and yields null, and a null field leaves its key out
 * of the JSON. The constant entries are copied from SettingsExchange, so its init should run first
 * or they carry its empty-string defaults.
 */
package com.ixmeno.lib.exchange.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Passport
{
	private String	sGid;		//!< default e-mail
	private String	sLoc;		//!< locale
	private String	sWid;		//!< wifi mac address hash
	private String	sHid;		//!< hardware id hash (device id)
	private String	sPlid;		//!< platform id
	private String	sDev;		//!< device info (manufacture + model)
	private String	sOs;		//!< OS version
	private String	sApp;		//!< ident application name
	private String	sVer;		//!< ident application version
	private String	sCtype;		//!< connection type
	/**
	 * Filled as a side effect of getAppSign, not by an assignment in init, and stays null if the
	 * package lookup fails; getSign returns it.
	 */
	private String	sAS;		//!< application signature (chars string)
	private String	sASHash;	//!< application signature hashed: hash(sAS)
	private String	sVendor;	//!< vendor
	private String	sEdit;

	/**
	 * Lazily built result of getJson; null means it must be rebuilt.
	 */
	private JSONObject	oJson;	//!< json
	/**
	 * Инициализация, чтение информации о системе и написание ее в json-объект.
	 * @param oContext текущий контекст
	 * @return этот паспорт
	 */
	public Passport init(Context oContext)
	{
		sGid	= getDefaultMail(oContext);
		sLoc	= Locale.getDefault().getLanguage();
		sWid	= getWifiMacHash(oContext);
		sHid	= getHidHash(oContext);
		sPlid	= SettingsExchange.IDENT_PLATFORM;
		sDev	= Build.MANUFACTURER + ' ' + Build.MODEL;
		sOs		= Build.VERSION.RELEASE;
		sApp	= SettingsExchange.IDENT_APP;
		sVer	= getAppVersion(oContext);
		sCtype  = getCurConnection(oContext);
		sVendor = SettingsExchange.VENDOR;

		// Besides returning the hash, this call stores the unhashed signature in sAS.
		sASHash = getAppSign(oContext);
		sEdit 	= SettingsExchange.IDENT_EDITION;

		// Drops any JSON built from earlier values so a repeated init is reflected by the next
		// getJson call.
		oJson = null;

		return this;
	}

	/**
	 * Получение json представления паспорта.
	 * Записывает все установленные поля в объект и возвращает его потребителю.
	 * @return json паспорта
	 */
	public JSONObject getJson()
	{
		// Built once per init; only init writes the private fields, so the cached object stays in
		// step with them.
		if (oJson == null)
		{
			oJson = new JSONObject();

			try {
				// Every key follows the same rule: a null field leaves the key absent rather than
				// putting a JSON null.
				if (sGid != null)
					oJson.put("gid", sGid);
				if (sLoc != null)
					oJson.put("loc", sLoc);
				if (sWid != null)
					oJson.put("wid", sWid);
				if (sHid != null)
					oJson.put("hid", sHid);
				if (sPlid != null)
					oJson.put("plid", sPlid);
				if (sDev != null)
					oJson.put("dev", sDev);
				if (sOs != null)
					oJson.put("os", sOs);
				if (sApp != null)
					oJson.put("app", sApp);
				if (sVer != null)
					oJson.put("ver", sVer);
				if (sCtype != null)
					oJson.put("ctype", sCtype);
				if (sVendor != null)
					oJson.put("vendor", sVendor);
				if (sASHash != null)
					oJson.put("as", sASHash);
				if (sEdit != null)
					oJson.put("edition", sEdit);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return oJson;
	}

	/**
	 * Функция вычисления e-mail, по умолчанию.
	 * @return e-mail по умолчанию
	 */
	private static String getDefaultMail(Context oContext)
	{
		String sRes = null;
		try {
			Pattern oEmailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(oContext). getAccounts();
			// The first account whose name matches the e-mail pattern wins, in the order
			// AccountManager returns them; an account named "Phone" is skipped, and with no match
			// the result stays null.
			for (Account account : accounts)
			{
				if (oEmailPattern.matcher(account.name).matches())
				{
					sRes = account.name;
					break;
				}
			}

		} catch (Exception e) {
			Log.e("Exception: Bad AccountManager " + e.getMessage());
		}

		return sRes;
	}

	/**
	 * Функция вычисления MAC адреса.
	 * @return MAC адрес хешированный
	 */
	private static String getWifiMacHash(Context oContext)
	{
		String sWifi = null;
		try {
			WifiManager wm	= (WifiManager) oContext.getSystemService(Context.WIFI_SERVICE);
			// A null manager or a null MAC address both end in a NullPointerException on this or
			// the next line, which is caught, so the method returns null.
			sWifi = wm.getConnectionInfo().getMacAddress();
			sWifi = sWifi.toLowerCase(Locale.ENGLISH);
			sWifi = Crypto.getHashOld(sWifi);
		} catch (Exception e) {
			Log.e("Exception: Bad WifiManager " + e.getMessage());
		}
		return sWifi;
	}

	/**
	 * Функция вычисления уникального идентификатора устройства.
	 * @return хеш device id (imei), либо null
	 */
	private static String getHidHash(Context oContext)
	{
		String sHid = null;
		try {
			TelephonyManager tm = (TelephonyManager) oContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				sHid = tm.getDeviceId();
			// An id made only of '0' characters, such as "000000000000000", is treated as no id at
			// all, so it is neither hashed nor sent.
			if (sHid != null && sHid.matches ("^[0][0]*$"))
					sHid = null;
			if (sHid != null)
				sHid = Crypto.getHash(sHid.toLowerCase(Locale.ENGLISH));

		} catch (Exception e)
		{
			Log.e("Exception: Bad TelephonyManager " + e.getMessage());
		}

		return sHid;
	}

	/**
	 * Функция вычисления версии приложения.
	 * @return версия приложения
	 */
	public static String getAppVersion(Context oContext)
	{
		String sVersion = null;
		try {
			// Any failure is swallowed and yields null, which getJson turns into an absent "ver"
			// key.
			sVersion = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionName;
		} catch (Exception e) { };

		return sVersion;
	}

	/**
	 * Функция вычисления package name.
	 * @return имя пакета (package name)
	 */
	public static String getAppPackage(Context oContext)
	{
		String sPackage = null;
		try {
			sPackage = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).packageName;
		} catch (Exception e) { };

		return sPackage;
	}

	/**
	 * Запоминает подпись приложения в sAS.
	 * @return хеш подписи приложения
	 */
	private String getAppSign(Context oContext)
	{
		String hash = null;
		try {
			// Only the first signer's signature is used, in its character form; the hash is taken
			// of that same string, so sAS and the returned hash match whenever both are set.
			sAS = oContext.getPackageManager()
					.getPackageInfo(oContext.getPackageName(), PackageManager.GET_SIGNATURES)
					.signatures[0].toCharsString();

			hash = Crypto.getHash(sAS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * @return тип текущего подключения, либо null
	 */
	private static String getCurConnection(Context oContext)
	{
		String sType = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo oNet = connectivityManager.getActiveNetworkInfo();
			if (oNet != null)
			{
				// Only these four network types map to a name; any other type, such as mobile
				// data, and a missing active network both give null, so "ctype" is left out of the
				// JSON.
				switch (oNet.getType())
				{
					case ConnectivityManager.TYPE_WIFI:
						sType = "wifi";
						break;
					case ConnectivityManager.TYPE_WIMAX:
						sType = "wimax";
						break;
					case ConnectivityManager.TYPE_BLUETOOTH:
						sType = "bluetooth";
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						sType = "ethernet";
						break;
					default:
						break;
				}
			}
		}catch (Exception e) {
			Log.e("Exception: Bad ConnectivityManager " + e.getMessage());
		}
		return sType;
	}

	/**
	 * @return the sAS
	 */
	public String getSign()
	{
		return sAS;
	}
}
