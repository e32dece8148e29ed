/*
 * Builds the javascript: URL that makes a page pass its HTML, plus an engine code, target URL and
 * referrer, back to the Java object that JavaScript reaches as window.HTMLOUT.
 */
package wada.browser.osm;

import com.ixmeno.lib.exchange.common.Log;

public class HtmlParser {
	
	public static final String PARSE_COMMAND = "javascript:window.HTMLOUT.showHTML('<head>'+"
			+ "document.getElementsByTagName('html')[0].innerHTML+'</head>','";
	public static final String PARSE_COMMAND_2 = "');";
	public static final String PARSE_TAG = "HTMLOUT";
	public static final String SEARCH_ENGINE_GOOGLE = "g";
	public static final String SEARCH_ENGINE_BING = "b";
	public static final String SEARCH_ENGINE_COCCOC = "c";
	public static final String SEARCH_ENGINE_WADA = "w";
	/**
	 * The result reads showHTML('<head>…</head>','engine','url','referrer'); each argument is
	 * escaped first, so a quote inside url cannot end its literal early.
	 */
	public static String getParseCommand(String engine, String url, String referrer){
		// Escape the values so they survive inside the JavaScript string literals
		url = escapeJsString(url);
		referrer = escapeJsString(referrer);
		Log.d("SERP URL "+url);
		return PARSE_COMMAND+escapeJsString(engine)+"','"+url+"','"+referrer+"');";
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
