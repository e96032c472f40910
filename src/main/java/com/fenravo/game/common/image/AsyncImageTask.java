/*
 * Downloads one image in the background into a cache directory and tells its owning
 * ImageTaskManager when the download ends. doInBackground calls getImageURI, which either reuses
 * an existing file with the same derived name or fetches the URL with an HTTP GET. onPostExecute
 * then runs on the main thread and calls taskFinish whether or not a file was produced. Any
 * exception is printed and becomes a null result, so the manager is never told that a download
 * failed.
 */
package com.fenravo.game.common.image;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import b.AesCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image URL into savePath and reports back to the manager when it ends, with or
 * without a local file URI.
 */
public class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
	/**
	 * Owner notified from onPostExecute; its count of running tasks goes down only through that
	 * call.
	 */
	private ImageTaskManager manager;
	/**
	 * Set in doInBackground and read again in onPostExecute for logging.
	 */
	private String currUrl;
	
	private String savePath;
	
	public AsyncImageTask(ImageTaskManager manager, String savePath){
		this.manager = manager;
		this.savePath = savePath;
	}
	
	@Override
	protected Uri doInBackground(String... args) {
		try {
			currUrl = args[0];
			Log.d("Fenravo_Tag", "-------------- begin load Image -------------url="+currUrl);
			return getImageURI(currUrl);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Uri uri) {
		// A null result (exception or non-200 response) leaves no file, but the task still ends.
		if(uri != null){
			Log.d("Fenravo_Tag", "-------------- load Image finish -------------url="+currUrl+",path="+uri.getPath());
		}
		this.manager.taskFinish(this);
		super.onPostExecute(uri);
	}
	
	
	public Uri getImageURI(final String webPath) throws Exception {
        int code;
         Uri localUri = null;

         // The file name comes from AesCipher.md5 of the URL, so a later request for the same URL
         // finds this file and skips the network.
         String fileName = AesCipher.md5(webPath);
         File file = new File(this.savePath, fileName);// 将要保存图片的路径 
         
         
         File pFile = file.getParentFile();
         // Creates the cache directory on first use; if mkdirs fails, the failure shows up later
         // as an exception when the file is opened.
         if(!pFile.exists()){
        	 pFile.mkdirs();
         }
         Log.d("Fenravo_Tag", "------- load web image webpath="+webPath+" to localpath="+file.getAbsolutePath()+"-------");
         if (file.exists()) {
               localUri = Uri.fromFile(file);
         } else {
	         URL url = new URL(webPath);
	         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	         conn.setConnectTimeout(5000);
	         conn.setRequestMethod("GET");
	         conn.setDoInput(true);
	   
	         code = conn.getResponseCode();
	         // Any other status returns null without creating a file, so the next request for this
	         // URL tries the download again.
	         if (code == HttpURLConnection.HTTP_OK) {
	             InputStream is = conn.getInputStream();
	             FileOutputStream fos = new FileOutputStream(file);
	             try {
		             byte[] buffer = new byte[1024];
		             int len;
		             while ((len = is.read(buffer)) != -1) {
		                   fos.write(buffer, 0, len);
		             }
	             } catch (IOException e) {
	            	 // A partial file would be reused as the image on every later request.
	            	 file.delete();
	            	 throw e;
	             } finally {
		             is.close();
		             fos.close();
	             }
	             localUri = Uri.fromFile(file);
	         }
         }
       return localUri;
    }
}
