/*
 * Fetches a URL with an HTTP GET, reads the body line by line into a string, and parses it as one
 * JSON object.
 */
package com.dalvirex.wordpic.core.comm;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JsonClient {
	
	/**
	 * A newline is appended after every line, so the text always ends in one. A read error keeps
	 * what was read so far, and the stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line;

	    try {
	            while ((line = reader.readLine()) != null) {
	                    sb.append(line).append("\n");
	            }
	    } catch (IOException e) {
	            e.printStackTrace();
	    } finally {
	            try {
	                    is.close();
	            } catch (IOException e) {
	                    e.printStackTrace();
	            }
	    }
	    return sb.toString();
	}
	
	public static JSONObject makeRequest(String url) {
		Log.d("JsonClient", "Making request to " + url);
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(url);
	    try {
	        // A new client is made on each call. The status code is not inspected; whatever body
	        // comes back is parsed.
	        HttpEntity resEntity = httpclient.execute(httpget).getEntity();

            //convert response to string
            String result = convertStreamToString(resEntity.getContent());
            return new JSONObject(result);
	    } catch(Exception e){
	    	Log.e("JsonClient", "Error making request to " + url, e);
	    	// Any failure, including a body that is not a JSON object, yields null, so callers
	    	// must handle null.
	    	return null;
	    }
	}
}
