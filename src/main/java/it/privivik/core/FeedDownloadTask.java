/*
 * Downloads a news feed from the URL given to the constructor on a background thread and stores
 * its items. doInBackground calls fetch, which calls downloadFeed; this parses the reply with
 * NewsFeedParser and passes the collected NewsItem list to AppConfig.messageDatabase.insertNews.
 * fetch always returns null, so nothing is delivered as a result.
 */
package it.privivik.core;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FeedDownloadTask extends AsyncTask {
	
	// TAG
	private static final String TAG = FeedDownloadTask.class.getSimpleName();
	
	//variabili interne
	private String url; //indirizzo del Feed
	public List items=null;
	
	/**
	 * Costruttore
	 * @param url : Indirizzo del Feed
	 */
	public FeedDownloadTask(String url) {
        this.url= url;
	}
	
	/**
	 * Scarico il Feed
	 */
	private void downloadFeed() { 
		try {
			URI uriFeed=new URI(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(uriFeed);
			// Builds the language header from AppConfig: "en" is sent as "en-GB", and any other
			// code such as "it" becomes "it-IT".
			getRequest.addHeader("Accept-Language", (!AppConfig.languageCode.equalsIgnoreCase("en")?AppConfig.languageCode+"-"+AppConfig.languageCode.toUpperCase():"en-GB"));
			HttpEntity getResponse = httpClient.execute(getRequest).getEntity();
	 
			if (getResponse != null){
				InputStream in= getResponse.getContent();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				NewsFeedParser rt = new NewsFeedParser();
	            try {
	       			// If parsing throws, insertNews is skipped and nothing is stored, but the
	       			// error is caught here so the stream below is still closed.
	       			saxParser.parse(in, rt);
	       			AppConfig.messageDatabase.insertNews(rt.getItems());
	            } catch (Exception e) {
	           		Log.e(TAG,"Errore:"+e.getLocalizedMessage());
	            }
	            in.close();
	        }
		} catch (Exception ex) {        
        	// URI and network failures are only printed.
        	ex.printStackTrace();
		}
	}

	/**
	 * Scarico il feed
	 * @param params : non usato
	 */
	protected List fetch(String... params) {
		try {
			downloadFeed();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	
	@Override
	protected Object doInBackground(Object... values) {
		// The params are copied to String[] only to match fetch's signature, and fetch does not
		// use them.
		return fetch(Arrays.copyOf(values, values.length, String[].class));
	}

}
