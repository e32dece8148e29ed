package com.ixmeno.lib.exchange.common;

import com.ixmeno.lib.exchange.ExchangeLib;
import com.ixmeno.lib.exchange.files.ProtoFileBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketsCommon
{
	/**
	 * Подготовить JSONArray для отдачи пакета с файлом на сервер
	 * @return подготовленный массив или null при ошибке
	 */
	public static JSONArray preparePostFilePacket(ProtoFileBase oFile)
	{
		// Stays null when building fails. The result is logged either way.
		JSONArray oRes = null;
		
		try
		{
			JSONObject oMess = new JSONObject();
			oMess.put("a", "file upload");
			oMess.put("type", "file");
			oMess.put("id", oFile.getKey());
			oRes = new JSONArray();
			oRes.put(oMess);
		} catch (Exception e) {e.printStackTrace();}
		
		Log.i("TO SEND: " + oRes);
		
		return oRes;
	}

	/**
	 * Получить сообщение по индексу в пришедшем сообщении
	 * @param sPacket Текст пакета
	 * @param nNum Номер сообщения в массиве в ответе
	 * @return JSONObject с текущим сообщением или null при ошибке
	 */
	public static JSONObject getMessage(String sPacket, int nNum)
	{
		try
		{
			JSONArray oMessages = new JSONObject(sPacket).getJSONArray("messages");
			// An index beyond the array, or an answer without a "messages" array, gives null.
			if(oMessages.length() > nNum) return oMessages.getJSONObject(nNum);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Формирует основу для любого пакета
	 */
	public static JSONObject preparePacket()
	{
    	// Every packet starts with the client passport JSON. If oPassport is not yet set by
    	// ExchangeLib.init, the exception is caught and an object without "client" is returned.
    	JSONObject oMess = null;
    	try
    	{
    		oMess = new JSONObject();
			oMess.put("client", ExchangeLib.oPassport.getJson());
    	}
    	catch (Exception e) {e.printStackTrace();}
		return oMess;
	}

	/**
	 * Формирует пакет передачи данных
	 * @param aMessages Массив сообщений
	 */
	public static JSONObject preparePacket(JSONArray aMessages)
	{
		// If a field cannot be added, the whole packet becomes null rather than half-built.
		JSONObject oRes = preparePacket();
		try
		{
			oRes.put("messages", aMessages);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			oRes = null;
		}
		return oRes;
	}
	
	/**
	 * Формирует пакет посылки сертификата
	 */
	protected static JSONObject preparePostCPacket()
	{
		// This is the base packet plus the "cert" action and the passport signature. It is null
		// when those cannot be added.
		JSONObject oRes = preparePacket();
		try
		{
			oRes.put("a", "cert");
			oRes.put("cert", ExchangeLib.oPassport.getSign());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			oRes = null;
		}
		return oRes;	
	}
	
}
