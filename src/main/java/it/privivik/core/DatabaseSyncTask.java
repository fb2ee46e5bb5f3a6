package it.privivik.core;

import org.apache.http.HttpEntity;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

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
		String fszFile=context.getFilesDir().getPath()+"/"+filename;
		try {
			URI uriFeed=new URI("http://"+AppConfig.serviceHost+AppConfig.serviceSuffix+AppConfig.uploadPath+InstallIdManager.getInstallId(context)+"."+filename);
			org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.client.methods.HttpPut putRequest = new org.apache.http.client.methods.HttpPut(uriFeed);
			File file= new File(fszFile);
			org.apache.http.entity.ContentType contentType = org.apache.http.entity.ContentType.parse("application/octet-stream;charset=UTF-8");
			org.apache.http.entity.mime.MultipartEntityBuilder entityBuilder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
			entityBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
			entityBuilder.addBinaryBody("upload", file, contentType, InstallIdManager.getInstallId(context)+"."+filename);
			putRequest.setEntity(entityBuilder.build());
	        HttpEntity putResponse = httpClient.execute(putRequest).getEntity();
	 
			if (putResponse != null){
				InputStream in=putResponse.getContent();
				byte[] buffer=new byte[128];
				while(in.read(buffer)>0);
	        }
		} catch (Exception ex) {        
        	ex.printStackTrace();
		}
	}
	
	/**
	 * Asks the server whether utente.sqlite has to be uploaded
	 */
	private boolean checkRemoteFile(String filename) {
		boolean update= false;
		String fszFile=context.getFilesDir().getPath()+"/"+filename;
		try {
			URI uriFeed=new URI("http://"+AppConfig.serviceHost+AppConfig.serviceSuffix+AppConfig.askUploadPath+InstallIdManager.getInstallId(context)+"."+filename);
			org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.client.methods.HttpPut putRequest = new org.apache.http.client.methods.HttpPut(uriFeed);
			File file= new File(fszFile);
			org.apache.http.entity.ContentType contentType = org.apache.http.entity.ContentType.parse("text/html;charset=UTF-8");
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
		return runSync(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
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
