/*
 * Receives page HTML from the javascript: command built in HtmlParser and uses jsoup to scrape
 * result titles and links from it. The engine code picks one scraping branch: exact class-value
 * lookups for Google, class-token lookup for Bing, and a mobile or desktop layout for the portal,
 * chosen by the target URL. Each branch builds a fresh list of SerpObject entries. That list stays
 * local to the call and is only logged.
 */
package wada.browser.osm;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixmeno.lib.exchange.common.Log;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseJavaScriptInterface {

	private final Context mContext;
	

	public ParseJavaScriptInterface(Context c) {
		mContext = c;
	}
	

	/**
	 * One scraped result; toString returns only the url, so logging a list prints its links.
	 */
	public class SerpObject {
		public String name;
		public String url;

		@Override
		public String toString() {
			return url;
		}
	}

	/**
	 * Invoked from JavaScript on a background thread rather than the UI thread. Nothing happens
	 * for null html, and engine must be non-null because equals is called on it. No result is
	 * returned or stored.
	 */
	@JavascriptInterface
	public void showHTML(String html, String engine, String target, String referrer) {
		if (html != null) {

			Document doc = Jsoup.parseBodyFragment(html);

			// Every div in the document; only the portal branch uses these, as the roots to search
			// under.
			Elements allElement = doc.select("div");

			if (engine.equals(HtmlParser.SEARCH_ENGINE_GOOGLE)) {
				ArrayList<SerpObject> serpObjects = new ArrayList<SerpObject>();
				// Matches the whole class attribute value, so an element whose class is "g
				// card-section extra" is not picked up.
				Elements googleSerpBlock = doc.getElementsByAttributeValue("class","g card-section");
				for(Element everyObject : googleSerpBlock){
					Log.d("google serp every object: "+everyObject);
					SerpObject singleSerpObject = new SerpObject();
					// Entries with no anchor inside an rc element are dropped; name takes the
					// first anchor's text, and attr("href") also reads from the first matching
					// anchor.
					if(everyObject.getElementsByAttributeValue("class","rc").select("a").size() > 0){
						singleSerpObject.name = everyObject.getElementsByAttributeValue("class","rc").select("a").first().text();
						singleSerpObject.url = everyObject.getElementsByAttributeValue("class","rc").select("a").attr("href");
						serpObjects.add(singleSerpObject);
					}
				}

				Log.d("Google serpobjects count"+serpObjects.size() + " : "+serpObjects.toString());
				
				if (serpObjects.isEmpty()) {
					Log.d("Google serp empty");
				}
			} else if (engine.equals(HtmlParser.SEARCH_ENGINE_BING)) {
				ArrayList<SerpObject> serpObjects = new ArrayList<SerpObject>();
				Elements allResults = doc.getElementsByClass("ans");

				for (Element everyResult : allResults) {
					SerpObject everyObject = new SerpObject();
					Log.d("BING SERP OBJECT "+everyResult);
					if(everyResult.getElementsByAttributeValue("class","b_caption").select("a").size() > 0){
						everyObject.name = everyResult.getElementsByAttributeValue("class","b_caption").select("a").first().text();
						// The url comes from a different block than the name; if no "sb_h3 cttl"
						// anchor exists, attr returns an empty string and the entry is kept with
						// an empty url.
						everyObject.url = everyResult.getElementsByAttributeValue("class", "sb_h3 cttl").select("a").attr("href");
						serpObjects.add(everyObject);
					}
				}
				if (serpObjects.isEmpty()) {
					Log.d("BING SERP is empty");
				}
				
			} else if (engine.equals(HtmlParser.SEARCH_ENGINE_COCCOC)) {
				
			} else if (engine.equals(HtmlParser.SEARCH_ENGINE_WADA)) {
				ArrayList<SerpObject> serpObjects = new ArrayList<SerpObject>();
				// The mobile layout is used when the target URL contains m.search-portal; any
				// other target falls through to the desktop layout.
				if(target.contains("m.search-portal")){
					//Mobile
					for (Element everyDiv : allElement) {
						Elements allMobileResults = everyDiv.getElementsByAttributeValue("class", "web-search-result");
						for (Element everyResult : allMobileResults) {
							SerpObject everyObject = new SerpObject();
							everyObject.name = everyResult.getElementsByAttributeValue("class", "item").select("a").text();
							everyObject.url = everyResult.getElementsByAttributeValue("class", "item").select("a").attr("href");
							serpObjects.add(everyObject);
						}
					}
				} else {
					//PC
					for (Element everyDiv : allElement) {
						Elements allPCResultBlocks = everyDiv.getElementsByClass("b-wasen_results-box");
						for(Element everyResultBlock : allPCResultBlocks){
							Elements allPCResults = everyResultBlock.getElementsByTag("h2");
							for(Element everyResult : allPCResults){
								SerpObject everyObject = new SerpObject();
								// Desktop entries take the name from the anchor's title attribute,
								// not from its text.
								everyObject.name = everyResult.select("a").attr("title");
								everyObject.url = everyResult.select("a").attr("href");
								serpObjects.add(everyObject);
							}
						}
					}
				}
				
				if (serpObjects.isEmpty()) {
					Log.d("PORTAL SERP is empty");
				}
			}
		}
	}
}
