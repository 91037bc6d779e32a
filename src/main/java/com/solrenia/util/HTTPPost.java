/*
 * Wraps blocking HTTP calls. doGet returns the response body as bytes, doGetData and doPost return
 * it as text, and postData posts JSON through the Apache client. Each method returns null on
 * failure and records the reason in two static fields, read back with getCode and getError. Every
 * call and thread shares those fields, so they describe only the latest failure. Only doGet resets
 * the code to 0 on success, so callers should test the result for null before reading the error.
 */
package com.solrenia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class HTTPPost {
		/**
		 * Text of the latest failure; empty until a failure occurs.
		 */
		private static String errorMessage="";
		/**
		 * Code of the latest failure. It is 1 when the URL, the connection or doPost's request
		 * body could not be set up. It is 2 for a server error, another status in the GET methods,
		 * or an I/O failure, and 3 for doPost's 400 and other non-500 statuses.
		 */
		private static int code=0;
		/**
		 * Request data from URL using GET method
		 * @param Url 																: request urls
		 * @return data in byte array
		 */
		public static byte[] doGet(String Url){
			InputStream is = null;
			HttpURLConnection ucon = null;
			try {
				URL url = new URL(Url);
				ucon = (HttpURLConnection) url.openConnection();
			} catch (Exception e) {
				errorMessage = "Network Error";
				code=1;
				return null;
			}
			try {
				// getResponseCode is what actually sends the request. Only a 200 reply yields
				// data; every other status ends in the null at the bottom.
				if(ucon.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// 50 is only the starting capacity; the buffer grows with each byte appended
					// until read returns -1 at end of stream.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while (((current = bis.read()) != -1)) {
						baf.append((byte) current);
					}
					code=0;
					return baf.toByteArray();
				}
				else if(ucon.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
					errorMessage = "Internal Server Error";
					code=2;
				}
				else if(ucon.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
					errorMessage = "Bad Request";
					code=2;
				}				
				else{
					errorMessage = "Bad Request";
					code=2;
				}
				
			} catch (IOException e1) {
				code=2;
				errorMessage = "Network Error";
			}
			finally{
				// Only disconnect and close sit under the ifs; the null assignments run either
				// way. If closing fails, the method returns null, and that overrides even a body
				// already returned from the try.
				try{
					if(ucon!=null)
						ucon.disconnect();
						ucon=null;
					if(is!=null)
						is.close();
						is=null;
				}
				catch(IOException e){
					code=2;
					errorMessage = "Network Error";
					return null;
				}
			}
			return null;
		}
		/**
		 * Request data from URL using GET method
		 * @param Url 																: request urls
		 * @return data in string
		 */
		public static String doGetData(String Url){
			InputStream is = null;
			HttpURLConnection ucon = null;
			try {
				URL url = new URL(Url);
				ucon = (HttpURLConnection) url.openConnection();
			} catch (Exception e) {
				errorMessage = "Network Error";
				code=1;
				return null;
			}
			try {
				if(ucon.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = ucon.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					StringBuffer response = new StringBuffer();
					String line;
					// readLine strips line endings and each line gets one '\r' appended, so a body
					// of "a\nb" comes back as "a\rb\r".
					while ((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\r');
					}
					rd.close();
					System.out.println("data:"+response.toString());
					return response.toString();
				}
				else if(ucon.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
					errorMessage = "Internal Server Error";
					code=2;
				}
				else if(ucon.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
					errorMessage = "Bad Request";
					code=2;
				}				
				else{
					errorMessage = "Bad Request";
					code=2;
				}
				
			} catch (IOException e1) {
				code=2;
				errorMessage = "Network Error";
			}
			finally{
				try{
					if(ucon!=null)
						ucon.disconnect();
						ucon=null;
					if(is!=null)
						is.close();
						is=null;
				}
				catch(IOException e){
					code=2;
					errorMessage = "Network Error";
					return null;
				}
			}
			return null;
		}
		
		/**
		 * Request data from URL using post method
		 * @param Url																: request urls
		 * @return data in string
		 */	
		public static String doPost(String Url,String requestData){
			InputStream is = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(Url);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				// Content-Length counts the UTF-8 bytes, the same bytes written below, so
				// non-ASCII text gets its byte length rather than its char count. A null
				// requestData throws here and is reported as code 1.
				connection.setRequestProperty("Content-Length", Integer.toString(requestData.getBytes("UTF-8").length));
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				//Send request
				DataOutputStream wr = new DataOutputStream (connection.getOutputStream());
				wr.write(requestData.getBytes("UTF-8"));
				wr.flush();
				wr.close();
			} catch (Exception e) {
				errorMessage = "Network Error";
				code=1;
				return null;
			}
			try {
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = connection.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					StringBuffer response = new StringBuffer();
					String line;
					while ((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\r');
					}
					rd.close();
					return response.toString();
				}
				else if(connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
					errorMessage = "Internal Server Error";
					code=2;
				}
				else if(connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
					errorMessage = "Too many Points of Interest";
					code=3;
				}				
				else{
					errorMessage = "Bad Request";
					code=3;
				}
			} catch (IOException e1) {
				code=2;
				// The exception's own message is stored here rather than a fixed text, so getError
				// may then return null.
				errorMessage = e1.getMessage();
			}
			finally{
				try{
					if(connection!=null)
						connection.disconnect();
						connection=null;
					if(is!=null)
						is.close();
						is=null;
				}
				catch(IOException e){
					code=2;
					errorMessage = e.getMessage();
					return null;
				}
			}
			return null;
		}

		/**
		 * Posts data as JSON and returns the response body whatever the HTTP status, because the
		 * status is never checked. Lines are joined with no separator. Only protocol and I/O
		 * exceptions are caught, so a null data throws to the caller.
		 */
		public static String postData(String url,String data) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				httppost.setHeader("Content-type", "application/json");
				httppost.setEntity(new ByteArrayEntity(data.getBytes("UTF8")));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder result = new StringBuilder();
			    String line = "";
			    while ((line = rd.readLine()) != null) {
			      result.append(line);
			    }
			    System.out.println("Res Result :"+result.toString());
			   return result.toString();
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				errorMessage=e.getMessage();
				code=2;
			}
			catch (IOException e) {
				e.printStackTrace();
				errorMessage=e.getMessage();
				code=2;
			}
			finally {
				// A new client is built on every call, and shutting down its connection manager
				// here releases its connections after both success and failure.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		/**
		 * Joins lines with "\n" and always closes the stream. If a read fails, it returns whatever
		 * was read before the failure.
		 */
		private static String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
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
	
		/**
		 * get The last error code
		 * @return the error code
		 */
		public static int getCode(){
			return code;
		}
		
		/**
		 * get The last error message
		 * @return the error message
		 */
		public static String getError(){
			return errorMessage;
		}

		
}
