/*
 * Posts JSON packets over HTTP to a SERVERS address and returns the raw answer text. It scans each
 * answer for an "urgent" array of commands. Those commands run later on ExchangeCommander's pool
 * and can send the certificate packet, post a notification, or open a link in an activity. The
 * command handlers reach the Context through ExchangeLib, so ExchangeLib must already be
 * initialised.
 */
package com.ixmeno.lib.exchange.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixmeno.lib.exchange.ExchangeCommander;
import com.ixmeno.lib.exchange.ExchangeLib;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Набор методов для работы с соединением
 */
public class ConnectionUnit
{
	/**
	 * Отсылает пакетов на сервер
	 * @param eServer Адрес сервера
	 * @param oPackets Массив пакетов для отсылки
	 * @return Массив полученных ответов
	 */
	public static String[] sendPackets(SERVERS eServer, JSONObject[] oPackets)
	{
		// Answers line up with packets by index. A failed or null packet leaves null in its slot,
		// and an empty input gives an empty array.
		String[] oRes = new String[oPackets.length];
		for(int i = 0; i < oPackets.length; i++)
		{
			oRes[i] = sendPacket(eServer, oPackets[i]);
		}
		return oRes;
	}

	/**
	 * Отсылает пакет на сервер
	 * @param eServer Адрес сервера
	 * @param oPacket Пакет для отсылки
	 * @return Полученный ответ
	 */
	public static String sendPacket(SERVERS eServer, JSONObject oPacket)
	{
		String sRes = null;
		// A null packet is not sent; it returns null the same way a failed request does.
		if(oPacket == null) return null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(eServer.get());
		HttpResponse oResponce;
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");

		try
		{
			Log.v("POST DATA TO " + eServer.get());
			Log.v("POST DATA: " + oPacket);
			httpPost.setEntity( new StringEntity(oPacket.toString()) );
			oResponce = httpClient.execute(httpPost);
			sRes = EntityUtils.toString(oResponce.getEntity());
			Log.v("GOT DATA: " + sRes);
			// Commands in the answer are handled asynchronously; the answer returned to the caller
			// is unaffected.
			checkAnswer(sRes);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			sRes = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			sRes = null;
		}
		finally
		{
			// A new client is made per call, and its connection manager is shut down on every
			// path, including errors.
			httpClient.getConnectionManager().shutdown();
		}
		
		return sRes;
	}
	
	/**
	 * Проверка ответа на наличие команд
	 * @param sRes Ответ сервера
	 */
	private static void checkAnswer(final String sRes)
	{
		// A cheap substring test avoids parsing answers that carry no commands.
		if(sRes == null || !sRes.contains("\"urgent\":")) return;
		ExchangeCommander.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JSONArray aUrgents = new JSONObject(sRes).getJSONArray("urgent");
					for(int i = 0; i < aUrgents.length(); i++)
					{
						JSONObject oMsg = aUrgents.getJSONObject(i);
						String sAction = oMsg.optString("act", "");
						// Actions other than these three are ignored, and a missing "act" becomes
						// "" and matches none.
						if(sAction.equals("get cert"))
						{
							// sendSert queues the certificate packet as its own pool task rather
							// than sending it inside this loop.
							sendSert();
						}
						else if(sAction.equals("show notification"))
						{
							showNotification(oMsg.optString("message", ""), oMsg.optString("link", ""));
						}
						else if(sAction.equals("open link"))
						{
							openLink(oMsg.optString("message", ""), oMsg.optString("link", ""));
						}
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, 0);
	}

	/**
	 * Отправка сертификата
	 */
	private static void sendSert()
	{
		ExchangeCommander.execute(new Runnable()
		{
			@Override
			public void run()
			{
				sendPacket(SERVERS.SRV_COMMON, PacketsCommon.preparePostCPacket());
			}
		}, 0);
	}

	/**
	 * Отображение сообщения
	 * @param sMessage сообщение
	 * @param sLink линк (если есть)
	 */
	private static void showNotification(String sMessage, String sLink)
	{
		Context oContext = ExchangeLib.getContext();
		// Without a link the notification opens nothing.
		PendingIntent oPendingIntent = null;
		if(!TextUtils.isEmpty(sLink))
		{
			Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for equal intents.
			// The same link updates it, while a different link gives a separate one.
			oPendingIntent = PendingIntent.getActivity(oContext, 0, oIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		// Each notification gets a new id, so it adds to earlier ones instead of replacing them.
		Notifications.doNotify(oContext, Notifications.getNewId(),
				oContext.getApplicationInfo().loadLabel(oContext.getPackageManager()).toString(), sMessage,
				oPendingIntent, oContext.getApplicationInfo().icon, false, true, null, true);
	}

	/**
	 * Открытие ссылки
	 * @param sMessage сообщение
	 * @param sLink линк (если есть)
	 */
	private static void openLink(String sMessage, String sLink)
	{
		// Without a link there is nothing to open, and the message is not used.
		if(TextUtils.isEmpty(sLink)) return;
		Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
		oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ExchangeLib.getContext().startActivity(oIntent);
	}
}
