package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the real servers, which cannot be had here: the exchange server (SERVERS.SRV_COMMON), the portal's
 * speed-dial, tracking, hot news, top news and update servers, and the picture and favicon hosts. stubs/hosts
 * sends their names to 127.0.0.1, where this listens on port 80. State is kept in memory; the feeds come from
 * the JSON files in stubs/data (-Dstubs.data=DIR to override). /admin/* paths let a run queue urgent commands,
 * change the update data or the speed-dial feed, reset everything and read what was received.
 */
public class StubServer
{
	private static HttpServer oServer;
	private static ExecutorService oExecutor;

	private static Map<String, Object> oSpeedDial, oHotNews, oNews, oUpdate;
	private static int nPings;
	private static List<Object> aPackets, aUrgent, aRegistrations, aBehaviors, aKeywords;
	private static Map<String, Object> mEvents, mInteractions, mImpressions;
	private static Object oCert;

	/** Starts a server in this class loader unless something already answers on 127.0.0.1:80. */
	public static synchronized void ensureRunning()
	{
		try (Socket oSocket = new Socket())
		{
			oSocket.connect(new InetSocketAddress("127.0.0.1", 80), 1000);
			return;
		}
		catch (IOException e) {}
		try { start(); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	/** Stops the server ensureRunning started in this class loader, if any. */
	public static synchronized void stopIfStarted()
	{
		if (oServer == null) return;
		oServer.stop(0);
		oExecutor.shutdownNow();
		oServer = null;
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("StubServer listening on http://127.0.0.1:80/ with data from " + dataDir().toAbsolutePath());
		Thread.currentThread().join();
	}

	private static void start() throws IOException
	{
		reset();
		HttpServer oNew = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		oNew.createContext("/", StubServer::handle);
		oExecutor = Executors.newCachedThreadPool(r -> {
			Thread oThread = new Thread(r, "stubserver");
			oThread.setDaemon(true);
			return oThread;
		});
		oNew.setExecutor(oExecutor);
		// The dispatcher thread takes its daemon flag from the thread that starts the server.
		Thread oStarter = new Thread(oNew::start);
		oStarter.setDaemon(true);
		oStarter.start();
		try { oStarter.join(); }
		catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		oServer = oNew;
	}

	private static Path dataDir()
	{
		return Paths.get(System.getProperty("stubs.data", "stubs/data"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(String sName) throws IOException
	{
		return (Map<String, Object>) parse(Files.readString(dataDir().resolve(sName), StandardCharsets.UTF_8));
	}

	/** Reloads the data files and forgets everything received. */
	private static synchronized void reset() throws IOException
	{
		oSpeedDial = load("speeddial.json");
		oHotNews = load("hotnews.json");
		oNews = load("news.json");
		oUpdate = load("update.json");
		nPings = 0;
		aPackets = new ArrayList<>();
		aUrgent = new ArrayList<>();
		aRegistrations = new ArrayList<>();
		aBehaviors = new ArrayList<>();
		aKeywords = new ArrayList<>();
		mEvents = new LinkedHashMap<>();
		mInteractions = new LinkedHashMap<>();
		mImpressions = new LinkedHashMap<>();
		oCert = null;
	}

	private static void handle(HttpExchange oEx) throws IOException
	{
		int nCode = 200;
		byte[] aOut;
		String sType = "application/json; charset=utf-8";
		try
		{
			String sPath = oEx.getRequestURI().getRawPath();
			String sHost = String.valueOf(oEx.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String sBody = new String(oEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Pictures touch no shared state, so this branch runs outside the class lock.
			if (sHost.equals("g.etfv.co") || sPath.toLowerCase().matches(".*\\.(png|jpe?g|gif|ico)"))
			{
				aOut = png(oEx.getRequestURI().toString());
				sType = "image/png";
			}
			else
			{
				// One request at a time, so the state is not changed while it is written out.
				synchronized (StubServer.class)
				{
					Object oAnswer = answer(oEx, sPath, sBody);
					if (oAnswer == null)
					{
						nCode = 404;
						oAnswer = map("error", "no such path: " + sPath);
					}
					aOut = toJson(oAnswer).getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		catch (Exception e)
		{
			nCode = 500;
			aOut = toJson(map("error", e.toString())).getBytes(StandardCharsets.UTF_8);
		}
		oEx.getResponseHeaders().set("Content-Type", sType);
		oEx.sendResponseHeaders(nCode, aOut.length);
		oEx.getResponseBody().write(aOut);
		oEx.close();
	}

	/** The answer for a path, or null when the path is unknown. */
	@SuppressWarnings("unchecked")
	private static Object answer(HttpExchange oEx, String sPath, String sBody) throws IOException
	{
		switch (sPath)
		{
			case "/api":
				return exchange((Map<String, Object>) parse(sBody));
			case "/browser/browser.php":
				return browser(form(oEx, sBody));
			case "/hot_news/getHotNews.php":
				return oHotNews;
			case "/api/news":
			{
				List<Object> aNews = (List<Object>) oNews.get("news");
				String sTop = form(oEx, sBody).get("top");
				// With 5 news items, top=" 3" gives the first 3, top=9 is clamped to 5 and -2 to
				// 0. A top that is not a number throws, and handle answers 500.
				int nTop = sTop == null ? aNews.size() : Math.max(0, Math.min(aNews.size(), Integer.parseInt(sTop.trim())));
				return map("result", map("news", aNews.subList(0, nTop)));
			}
			case "/browser/checkUpdateBrowser.php":
			{
				String sVersion = String.valueOf(form(oEx, sBody).getOrDefault("version", "")).trim();
				// Compared part by part: client "1.10" against minVersion "1.9" compares 10 with
				// 9, so it is allowed. A part like "0b" reads as 0.
				return map("allowClientVersion", compareVersions(sVersion, (String) oUpdate.get("minVersion")) >= 0,
						"newestVersion", oUpdate.get("newestVersion"), "clientVersion", sVersion);
			}
			case "/admin/urgent":
			{
				Object oCommand = parse(sBody);
				if (oCommand instanceof List) aUrgent.addAll((List<Object>) oCommand);
				else aUrgent.add(oCommand);
				return map("status", "ok", "queued", aUrgent.size());
			}
			case "/admin/update":
				oUpdate = new LinkedHashMap<>(oUpdate);
				oUpdate.putAll((Map<String, Object>) parse(sBody));
				return map("status", "ok", "update", oUpdate);
			case "/admin/speeddial":
				oSpeedDial = (Map<String, Object>) parse(sBody);
				return map("status", "ok");
			case "/admin/reset":
				reset();
				return map("status", "ok");
			case "/admin/state":
				return map("pings", nPings, "packets", aPackets, "events", mEvents, "cert", oCert,
						"registrations", aRegistrations, "interactions", mInteractions, "impressions", mImpressions,
						"behaviors", aBehaviors, "keywords", aKeywords, "revision", oSpeedDial.get("revision"));
			default:
				return null;
		}
	}

	/** Exchange server: records the packet, counts pings and nezabudka events, keeps a cert. */
	@SuppressWarnings("unchecked")
	private static Object exchange(Map<String, Object> oPacket)
	{
		aPackets.add(oPacket);
		Object oMessages = oPacket.get("messages");
		// A ping is counted only for a packet with a client field, no messages and no a field.
		if (oPacket.containsKey("client") && oMessages == null && !oPacket.containsKey("a")) nPings++;
		if ("cert".equals(oPacket.get("a"))) oCert = oPacket.get("cert");
		if (oMessages instanceof List)
		{
			for (Object oMessage : (List<Object>) oMessages)
			{
				Map<String, Object> oMess = (Map<String, Object>) oMessage;
				if (!"nezabudka".equals(oMess.get("a")) || !(oMess.get("events") instanceof List)) continue;
				for (Object oItem : (List<Object>) oMess.get("events"))
				{
					// Counts are summed under the key "a|act", so an event without act is counted
					// under "a|".
					Map<String, Object> oEvent = (Map<String, Object>) oItem;
					Object oAct = oEvent.get("act");
					add(mEvents, oEvent.get("a") + "|" + (oAct == null ? "" : oAct), toLong(oEvent.get("count")));
				}
			}
		}
		Map<String, Object> oRes = map("status", "ok");
		// Each queued urgent command goes out once, with the next exchange answer, and is then
		// cleared.
		if (!aUrgent.isEmpty())
		{
			oRes.put("urgent", new ArrayList<>(aUrgent));
			aUrgent.clear();
		}
		return oRes;
	}

	/** Speed dial and tracking server, by the form field func. */
	private static Object browser(Map<String, String> mForm)
	{
		String sFunc = mForm.getOrDefault("func", "");
		switch (sFunc)
		{
			case "getAllSpeedDials":
				return oSpeedDial;
			case "getVersionSpeedDial":
				return map("getVersionSpeedDial", map("revision", oSpeedDial.get("revision")));
			case "registerClient":
				aRegistrations.add(mForm);
				break;
			case "interactWithBanner":
				add(mInteractions, mForm.get("bnid"), 1);
				break;
			case "increaseImpression":
				for (String sBnid : mForm.getOrDefault("list_bnid", "").split(","))
					if (!sBnid.trim().isEmpty()) add(mImpressions, sBnid.trim(), 1);
				break;
			case "trackBehavior":
				aBehaviors.add(mForm);
				break;
			case "addKeyword":
				aKeywords.add(mForm.get("word"));
				break;
			default:
				return map("status", "error", "message", "unknown func: " + sFunc);
		}
		return map("status", "ok", "func", sFunc);
	}

	private static void add(Map<String, Object> mCounts, String sKey, long nCount)
	{
		mCounts.merge(sKey, nCount, (a, b) -> (Long) a + (Long) b);
	}

	private static long toLong(Object oValue)
	{
		return oValue instanceof Number ? ((Number) oValue).longValue() : Long.parseLong(String.valueOf(oValue).trim());
	}

	/** Compares dotted numbers part by part; a missing or non-numeric part counts as 0. */
	private static int compareVersions(String sA, String sB)
	{
		String[] aA = sA.split("\\."), aB = sB.split("\\.");
		for (int i = 0; i < Math.max(aA.length, aB.length); i++)
		{
			int nCmp = Long.compare(part(aA, i), part(aB, i));
			if (nCmp != 0) return nCmp;
		}
		return 0;
	}

	private static long part(String[] aParts, int i)
	{
		String sDigits = i < aParts.length ? aParts[i].trim().replaceAll("\\D.*", "") : "";
		return sDigits.isEmpty() ? 0 : Long.parseLong(sDigits);
	}

	/** Form fields of the query and, unless it is JSON, the body (application/x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> form(HttpExchange oEx, String sBody)
	{
		Map<String, String> mForm = new LinkedHashMap<>();
		String sType = String.valueOf(oEx.getRequestHeaders().getFirst("Content-Type"));
		String sQuery = oEx.getRequestURI().getRawQuery();
		// Query pairs come first and body pairs after them, so a key found in both ends with the
		// body's value.
		String sAll = (sQuery == null ? "" : sQuery) + "&" + (sType.contains("json") ? "" : sBody.trim());
		for (String sPair : sAll.split("&"))
		{
			if (sPair.isEmpty()) continue;
			int n = sPair.indexOf('=');
			String sKey = n < 0 ? sPair : sPair.substring(0, n);
			mForm.put(URLDecoder.decode(sKey, StandardCharsets.UTF_8), n < 0 ? "" : URLDecoder.decode(sPair.substring(n + 1), StandardCharsets.UTF_8));
		}
		return mForm;
	}

	/** A 32x32 PNG in one colour taken from the path's hash. */
	private static byte[] png(String sPath) throws IOException
	{
		int nSize = 32, nColor = sPath.hashCode(), nRow = 1 + nSize * 3;
		byte[] aRaw = new byte[nSize * nRow];
		for (int i = 0; i < aRaw.length; i++)
		{
			int nCol = i % nRow;
			// Each row is a 0 filter byte followed by 32 RGB triples. The three colour bytes are
			// the hash's bits 16-23, 8-15 and 0-7.
			aRaw[i] = nCol == 0 ? 0 : (byte) (nColor >> (8 * (2 - (nCol - 1) % 3)));
		}
		Deflater oDeflater = new Deflater();
		oDeflater.setInput(aRaw);
		oDeflater.finish();
		byte[] aZip = new byte[aRaw.length + 64];
		int nZip = oDeflater.deflate(aZip);
		oDeflater.end();
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		oOut.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(oOut, "IHDR", ByteBuffer.allocate(13).putInt(nSize).putInt(nSize).put((byte) 8).put((byte) 2).array());
		chunk(oOut, "IDAT", Arrays.copyOf(aZip, nZip));
		chunk(oOut, "IEND", new byte[0]);
		return oOut.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream oOut, String sType, byte[] aData) throws IOException
	{
		byte[] aTyped = ByteBuffer.allocate(4 + aData.length).put(sType.getBytes(StandardCharsets.US_ASCII)).put(aData).array();
		CRC32 oCrc = new CRC32();
		oCrc.update(aTyped);
		oOut.write(ByteBuffer.allocate(4).putInt(aData.length).array());
		oOut.write(aTyped);
		oOut.write(ByteBuffer.allocate(4).putInt((int) oCrc.getValue()).array());
	}

	private static Map<String, Object> map(Object... aPairs)
	{
		Map<String, Object> mRes = new LinkedHashMap<>();
		for (int i = 0; i < aPairs.length; i += 2)
			mRes.put((String) aPairs[i], aPairs[i + 1]);
		return mRes;
	}

	// A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double.

	private static Object parse(String sText)
	{
		int[] aPos = { 0 };
		Object oRes = value(sText, aPos);
		if (next(sText, aPos) != 0) throw new IllegalArgumentException("JSON: text after the value at " + aPos[0]);
		return oRes;
	}

	private static char next(String s, int[] aPos)
	{
		while (aPos[0] < s.length() && Character.isWhitespace(s.charAt(aPos[0]))) aPos[0]++;
		return aPos[0] < s.length() ? s.charAt(aPos[0]) : 0;
	}

	private static Object value(String s, int[] aPos)
	{
		char c = next(s, aPos);
		if (c == '{' || c == '[')
		{
			boolean bObject = c == '{';
			char cEnd = bObject ? '}' : ']', d;
			Map<String, Object> mObject = new LinkedHashMap<>();
			List<Object> aArray = new ArrayList<>();
			aPos[0]++;
			if (next(s, aPos) == cEnd) aPos[0]++;
			else do
			{
				if (bObject)
				{
					Object oKey = value(s, aPos);
					if (!(oKey instanceof String) || next(s, aPos) != ':') throw new IllegalArgumentException("JSON: bad key at " + aPos[0]);
					aPos[0]++;
					mObject.put((String) oKey, value(s, aPos));
				}
				else aArray.add(value(s, aPos));
				d = next(s, aPos);
				aPos[0]++;
				if (d != ',' && d != cEnd) throw new IllegalArgumentException("JSON: ',' or '" + cEnd + "' expected at " + (aPos[0] - 1));
			}
			while (d == ',');
			return bObject ? mObject : aArray;
		}
		if (c == '"')
		{
			StringBuilder oSb = new StringBuilder();
			int i = aPos[0] + 1;
			for (char d; (d = s.charAt(i++)) != '"';)
			{
				if (d != '\\') oSb.append(d);
				else if ((d = s.charAt(i++)) == 'u') { oSb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
				else oSb.append("bfnrt".indexOf(d) < 0 ? d : "\b\f\n\r\t".charAt("bfnrt".indexOf(d)));
			}
			aPos[0] = i;
			return oSb.toString();
		}
		int nStart = aPos[0];
		while (aPos[0] < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(aPos[0])) >= 0) aPos[0]++;
		String sToken = s.substring(nStart, aPos[0]);
		switch (sToken)
		{
			case "true": return Boolean.TRUE;
			case "false": return Boolean.FALSE;
			case "null": return null;
			case "": throw new IllegalArgumentException("JSON: value expected at " + nStart);
			// Integers become Long; anything with a point or exponent, such as "1.0", becomes
			// Double.
			default: return sToken.matches("-?\\d+") ? (Object) Long.valueOf(sToken) : (Object) Double.valueOf(sToken);
		}
	}

	private static String toJson(Object oValue)
	{
		StringBuilder oSb = new StringBuilder();
		write(oSb, oValue);
		return oSb.toString();
	}

	private static void write(StringBuilder oSb, Object oValue)
	{
		if (oValue instanceof Map || oValue instanceof List)
		{
			boolean bObject = oValue instanceof Map;
			oSb.append(bObject ? '{' : '[');
			for (Object oItem : bObject ? ((Map<?, ?>) oValue).entrySet() : (List<?>) oValue)
			{
				if (oSb.charAt(oSb.length() - 1) != (bObject ? '{' : '[')) oSb.append(',');
				if (bObject)
				{
					write(oSb, String.valueOf(((Map.Entry<?, ?>) oItem).getKey()));
					oSb.append(':');
					oItem = ((Map.Entry<?, ?>) oItem).getValue();
				}
				write(oSb, oItem);
			}
			oSb.append(bObject ? '}' : ']');
		}
		else if (oValue instanceof String)
		{
			oSb.append('"');
			for (char c : ((String) oValue).toCharArray())
			{
				if (c == '"' || c == '\\') oSb.append('\\').append(c);
				else if (c < 0x20) oSb.append(String.format("\\u%04x", (int) c));
				else oSb.append(c);
			}
			oSb.append('"');
		}
		else oSb.append(oValue);
	}
}
