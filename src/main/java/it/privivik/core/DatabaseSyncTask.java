/*
 * Runs in the background to ask a server whether this installation's zipped user database should
 * be uploaded, and uploads it when the answer is yes. doInBackground turns its arguments into a
 * String array and calls runSync, which calls checkRemoteFile and, only on a true result,
 * uploadFile. Both requests are built from AppConfig host, suffix and path values followed by the
 * install id and the file name. The server's reply is parsed as XML by UpdateCheckHandler, and the
 * UI-thread callbacks only forward to the AsyncTask defaults.
 */
package it.privivik.core;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DatabaseSyncTask extends AsyncTask {
	
	// TAG
	private static final String TAG = DatabaseSyncTask.class.getSimpleName();
	
	// Database Context
	private Context context=null;
	
	/**
	 * Costruttore
	 */
	public DatabaseSyncTask(Context context) {
		this.context=context;
	}
	
	/**
	 * Upload utente.sqlite 
	 */
	private void uploadFile(String filename) {
		// The caller passes a bare name, and the file is looked up in the app's private files
		// directory.
		String fszFile=context.getFilesDir().getPath()+"/"+filename;
		try {
			// The remote name is "<installId>.<filename>", so an id of abc and utente.sqlite.zip
			// give a path ending in abc.utente.sqlite.zip.
			URI uriFeed=new URI("http://"+AppConfig.serviceHost+AppConfig.serviceSuffix+AppConfig.uploadPath+InstallIdManager.getInstallId(context)+"."+filename);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPut putRequest = new HttpPut(uriFeed);
			File file= new File(fszFile);
			ContentType contentType = ContentType.parse("application/octet-stream;charset=UTF-8");
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The multipart part is named "upload" and carries the same install-id-prefixed name
			// that the address uses.
			entityBuilder.addBinaryBody("upload", file, contentType, InstallIdManager.getInstallId(context)+"."+filename);
			putRequest.setEntity(entityBuilder.build());
	        HttpEntity putResponse = httpClient.execute(putRequest).getEntity();
	 
			// The reply body is read to its end and thrown away; only the upload itself matters.
			if (putResponse != null){
				InputStream in=putResponse.getContent();
				byte[] buffer=new byte[128];
				while(in.read(buffer)>0);
	        }
		} catch (Exception ex) {        
        	// A failure here (bad URI, missing file, network error) is only printed, and runSync
        	// is not told.
        	ex.printStackTrace();
		}
	}
	
	/**
	 * Asks the server whether utente.sqlite has to be uploaded
	 */
	private boolean checkRemoteFile(String filename) {
		// Starts false, so any exception before parsing ends means no upload happens.
		boolean update= false;
		try {
			// Uses the same address scheme as uploadFile but with the ask-upload path, and sends a
			// PUT with no body.
			URI uriFeed=new URI("http://"+AppConfig.serviceHost+AppConfig.serviceSuffix+AppConfig.askUploadPath+InstallIdManager.getInstallId(context)+"."+filename);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPut putRequest = new HttpPut(uriFeed);
	        HttpEntity putResponse = httpClient.execute(putRequest).getEntity();
	 
			if (putResponse != null){
				InputStream in=putResponse.getContent();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				UpdateCheckHandler rt = new UpdateCheckHandler();
				saxParser.parse(in, rt);
				update=rt.isUpdateAvailable();
				in.close();
	        }
		} catch (Exception ex) {        
        	ex.printStackTrace();
		}
		return update;
	}

	/**
	 * Check Database
	 * @param params : non usato
	 */
	protected String runSync(String... params) {
		// The params are ignored; the file name is fixed.
		if(checkRemoteFile("utente.sqlite.zip")) {
			uploadFile("utente.sqlite.zip");
		}
        return null;
	}
	
	protected void notifyPostExecute(String result) {
		super.onPostExecute(result);
	}

	protected void notifyProgress(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The raw AsyncTask passes Object[]; copyOf into String[] throws ArrayStoreException if an
		// element is not a String.
		return runSync(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		// runSync always returns null, so null is passed on.
		notifyPostExecute((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		notifyProgress((String[]) values);
	}

}
