/*
 * Sends the app's HTTP requests and wraps each outcome in a RetMsg whose type starts as "error"
 * and turns "success" only on status 200. The three HttpClient methods follow one sequence: load
 * the cached user agent, check the active network, refuse mobile data when the
 * "qzIfAllowBaseNetwork" preference is false (except for two registration paths), run the request
 * with 20 s connect and 30 s read timeouts, then take an "error_code" from a failed JSON body or
 * map a caught exception to an error code name. Two HttpURLConnection methods upload file bytes
 * without those network checks or the user-agent header. The static netTypeString and
 * userAgentString are shared by all calls and feed the user-agent header. parseUrl and decodeUrl
 * turn URL parameters into a Bundle.
 */
package com.bellavia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bellavia.uc.entity.RetMsg;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Network label shared by every request method: "WIFI", the mobile subtype name, or
	 * "UNCONNECTION". For an active network that is neither Wi-Fi nor mobile it keeps whatever an
	 * earlier call set, and that stale value then goes into the header.
	 */
	static String netTypeString;
	/**
	 * Filled from default shared preferences by setUserAgentString and then reused by every later
	 * request.
	 */
	static String userAgentString;
	
	/**
	 * Reads the "userAgentString" preference only while the cached value is null or empty. The
	 * first non-empty value stays for the life of the process even if the preference changes
	 * later, while a stored empty string makes each call read the preferences again.
	 */
	public static void setUserAgentString(Context context){
		if (TextUtils.isEmpty(userAgentString)) {
			 userAgentString = PreferenceManager.getDefaultSharedPreferences(context).getString("userAgentString", "");
			
		}
	}
	
	//connection time out
	static int HTTP_CONNECTION_TIMEOUT = 1000 * 20;
	//rebonse 超时
	static int HTTP_SO_TIMEOUT = 1000 * 30;

	/**
	 * Performs a GET on url and reports the result in a RetMsg. Exceptions from the request are
	 * caught and come back as msgType "error" with an errorCode such as "noActiveNet",
	 * "TimeoutException" or the server's own error_code. context must be non-null, because it is
	 * used before any check.
	 */
	public static RetMsg normalHttp(String url, Context context) {
		setUserAgentString(context);
		RetMsg ret = new RetMsg();
		// Starting as "error" means that any early return or caught exception leaves the result
		// marked as failed; only a 200 status below changes it.
		ret.setMsgType("error");
		ret.setMsgContent("");
		FileUtil.addLog("HTTP_URL = " + url + " : start=====", "DEBUG", HttpUtil.class, "HttpUtil", null);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means there is no connectivity, so the else branch sets
		// "noActiveNet" without sending anything.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		if(activeNetInfo != null){
			int netType = activeNetInfo.getType();
			if(netType == ConnectivityManager.TYPE_WIFI){
				netTypeString = "WIFI";
			}else if(netType == ConnectivityManager.TYPE_MOBILE){
				netTypeString = activeNetInfo.getSubtypeName(); 
			}
			// The two registration endpoints bypass the mobile-data preference, so they still run
			// on mobile data when the user has disallowed it. An unset preference counts as
			// allowed.
			if(!(url.contains("register/get_code_mobile") || url.contains("register/verify_and_bind"))){
				Boolean allowBaseNetwork = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qzIfAllowBaseNetwork", true);
						// Returns before a client exists, so there is nothing to shut down.
						// netTypeString has already been updated for this call.
						if(!allowBaseNetwork && netType == ConnectivityManager.TYPE_MOBILE){
							ret.setErrorCode("noActiveNet");
							return ret;
						}
			}
			
			// A new client is built for each call, and the finally block shuts down its connection
			// manager whatever the outcome.
			HttpClient httpclient = new DefaultHttpClient();
			final HttpParams params = httpclient.getParams();
			//connection time out
			HttpConnectionParams.setConnectionTimeout(params,HTTP_CONNECTION_TIMEOUT); 
			//rebonse 超时
			HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIMEOUT);
			HttpGet httpget = new HttpGet(url);
			
			// Example: with user agent "App/1" on Wi-Fi the header is "App/1(network:WIFI)".
			httpget.setHeader("user-agent", userAgentString+"(network:"+netTypeString+")");
			
			try {
				final HttpResponse response = httpclient.execute(httpget);
				
				final int statuCode = response.getStatusLine().getStatusCode();
				// Only exactly 200 counts as success; other 2xx codes such as 201 stay "error".
				if(statuCode == HttpURLConnection.HTTP_OK){
					ret.setMsgType("success");
				}
				final HttpEntity entity = response.getEntity();
				if(entity != null){
					// The whole body is read into memory as a string, then consumeContent releases
					// the entity's stream.
					ret.setMsgContent(EntityUtils.toString(entity));
				entity.consumeContent();
				}
				FileUtil.addLog("HTTP_URL = " + url + ": end===== || "+ret.getMsgContent(), "DEBUG", HttpUtil.class, "HttpUtil", null);
				// Only failed responses that have a body are parsed. Example: a 400 response with
				// {"error_code":"E1"} yields msgType "error" and errorCode "E1". A body that is
				// not JSON throws JSONException, which falls through to the generic catch.
				if(!TextUtils.isEmpty(ret.getMsgContent())){
					if(ret.getMsgType().equals("error")){
						JSONObject jsonObject = new JSONObject(ret.getMsgContent());
						if(jsonObject.has("error_code")){
							String errorcode = jsonObject.getString("error_code");
							if(errorcode!=null){
								ret.setErrorCode(errorcode);
							}
						}
					}
				}
			} catch (ConnectTimeoutException e) {
				// Connect and socket timeouts map to the same code, so a caller cannot tell a
				// failed connect from a slow read.
				ret.setErrorCode("TimeoutException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil",e);
			}catch (SocketTimeoutException e) {
				ret.setErrorCode("TimeoutException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (UnknownHostException e) {//捕获特定异常,跳出
				ret.setErrorCode("UnknownHostException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (HttpHostConnectException e){//需额外捕获异常 HttpHostConnectException 
				ret.setErrorCode("HttpHostConnectException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (UnsupportedEncodingException e) {
				ret.setErrorCode("UnsupportedEncodingException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			} catch (ClientProtocolException e) {
				ret.setErrorCode("ClientProtocolException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (Exception e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}finally{
				httpclient.getConnectionManager().shutdown();
			}	
		}else{
			// No request is sent, and the shared label records the disconnected state.
			netTypeString = "UNCONNECTION";
			ret.setErrorCode("noActiveNet");
		}
		
		return ret;
	}
	
	/**
	 * Posts the raw bytes of filePath as an application/octet-stream body, with params placed in
	 * the URL query. For a 200 status it returns the response text with each line ending in "\n";
	 * on any other status or any exception it returns the empty string.
	 */
	public static String httpURLConnectionPost(String pathUrl,Map<String,String> params,String filePath){
		StringBuffer sb = new StringBuffer();
	    try{
	    	pathUrl= pathUrl+"?";
		    // Keys and values are concatenated as given, with no URL encoding.
		    for(Map.Entry<String, String> entry: params.entrySet()){
		    	pathUrl = pathUrl+entry.getKey()+"="+entry.getValue()+"&"; 
			}
		    pathUrl = pathUrl.substring(0,pathUrl.length()-1);
	    	URL url = new URL(pathUrl);
	        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
	        httpConn.setDoOutput(true);
	        httpConn.setDoInput(true);
	        httpConn.setUseCaches(false);
	        httpConn.setRequestMethod("POST");
	         
	        File file = new File(filePath);
	        FileInputStream inputStream = new FileInputStream(file);
	        // The buffer is filled by one read call, and only readLength bytes are written later.
	        // For an empty file read returns -1, so the write throws and the method returns "".
	        byte[] buffer = new byte[(int)file.length()+100];
	        int readLength = inputStream.read(buffer);
	        if(inputStream!= null){
	            inputStream.close();
	        }
	         
	        httpConn.setRequestProperty("Content-Type","application/octet-stream");
	        httpConn.setRequestProperty("Charset", "UTF-8");
	        OutputStream outputSteam=httpConn.getOutputStream();
	        outputSteam.write(buffer, 0, readLength);
	        outputSteam.close();
	        // getResponseCode completes the request and waits for the status. The body is read
	        // only when the status is 200.
	        int responseCode = httpConn.getResponseCode();  
	        if(HttpURLConnection.HTTP_OK== responseCode){
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"UTF-8"));
	            String line = null;
	            while((line= reader.readLine())!=null){
	                sb.append(line).append("\n");
	            }
	            reader.close();
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return sb.toString();
	}
	
	/**
	 * Same flow as normalHttp, but as a POST whose body is nvps form-encoded in UTF-8.
	 */
	public static RetMsg normalHttpPost(String url, final List<NameValuePair> nvps, Context context) {
		setUserAgentString(context);
		RetMsg ret = new RetMsg();
		ret.setMsgType("error");
		ret.setMsgContent("");
		FileUtil.addLog("HTTP_URL = " + url + " : start=====", "DEBUG", HttpUtil.class, "HttpUtil", null);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		if(activeNetInfo != null){
			int netType = activeNetInfo.getType();
			if(netType == ConnectivityManager.TYPE_WIFI){
				netTypeString = "WIFI";
			}else if(netType == ConnectivityManager.TYPE_MOBILE){
				netTypeString = activeNetInfo.getSubtypeName(); 
			}
			if(!(url.contains("register/get_code_mobile") || url.contains("register/verify_and_bind"))){
				Boolean allowBaseNetwork = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qzIfAllowBaseNetwork", true);
						if(!allowBaseNetwork && netType == ConnectivityManager.TYPE_MOBILE){
							ret.setErrorCode("noActiveNet");
							return ret;
						}
			}
			
			HttpClient httpclient = new DefaultHttpClient();
			final HttpParams params = httpclient.getParams();
			//connection time out
			HttpConnectionParams.setConnectionTimeout(params,HTTP_CONNECTION_TIMEOUT); 
			//rebonse 超时
			HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIMEOUT);
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.setHeader("user-agent", userAgentString+"(network:"+netTypeString+")");
			// Declares UTF-8 form encoding, matching the charset passed to UrlEncodedFormEntity
			// below.
			httpPost.setHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			try {
				// With nvps null no entity is set, so the POST goes out with an empty body.
				if (nvps != null) { 
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				}
				
				final HttpResponse response = httpclient.execute(httpPost);
				
				final int statuCode = response.getStatusLine().getStatusCode();
				if(statuCode == HttpURLConnection.HTTP_OK){
					ret.setMsgType("success");
				}
				final HttpEntity entity = response.getEntity();
				if(entity != null){
					
					ret.setMsgContent(EntityUtils.toString(entity));
				entity.consumeContent();
				}
				// From here the response handling matches normalHttp: 200 gives "success", and a
				// failed JSON body supplies errorCode.
				FileUtil.addLog("HTTP_URL = " + url + " : end===== || "+ret.getMsgContent(), "DEBUG", HttpUtil.class, "HttpUtil", null);
				if(!TextUtils.isEmpty(ret.getMsgContent())){
					if(ret.getMsgType().equals("error")){
						JSONObject jsonObject = new JSONObject(ret.getMsgContent());
						if(jsonObject.has("error_code")){
							String errorcode = jsonObject.getString("error_code");
							if(errorcode!=null){
								ret.setErrorCode(errorcode);
							}
						}
					}
				}
			} catch (ConnectTimeoutException e) {
				ret.setErrorCode("TimeoutException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil",e);
			}catch (SocketTimeoutException e) {
				ret.setErrorCode("TimeoutException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (UnknownHostException e) {//捕获特定异常,跳出
				ret.setErrorCode("UnknownHostException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (HttpHostConnectException e){//需额外捕获异常 HttpHostConnectException 
				ret.setErrorCode("HttpHostConnectException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (UnsupportedEncodingException e) {
				ret.setErrorCode("UnsupportedEncodingException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			} catch (ClientProtocolException e) {
				ret.setErrorCode("ClientProtocolException");
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}catch (Exception e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
			}finally{
				httpclient.getConnectionManager().shutdown();
			}	
		}else{
			netTypeString = "UNCONNECTION";
			ret.setErrorCode("noActiveNet");			
		}
		return ret;
	}
	
	/**
	 * Returns the URL's parameters as a Bundle of decoded strings, and treats anything after a "#"
	 * as query text. A malformed URL yields an empty Bundle.
	 */
	public static Bundle parseUrl(String url) {
		url = url.replace("#", "?");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}
	
	/**
	 * Splits s on "&" and each pair on "=", and URL-decodes only the value. The raw input is also
	 * stored under "url". A null s gives an empty Bundle. Example: "a=1&b=x%20y" gives a="1", b="x
	 * y".
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			params.putString("url", s);
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				// Pairs with no value, such as "flag" or "k=", produce fewer than two pieces and
				// are skipped.
				if (v.length > 1) {
					// Only v[1] is kept, so "k=a=b" stores "a". A repeated key keeps its last
					// value, and a pair named "url" replaces the raw string stored above.
					params.putString(v[0], URLDecoder.decode(v[1]));
				}
			}
		}
		return params;
	}
	
	
	
	/**
	 * Sends nvps both in the URL query and as UTF-8 text parts of a multipart body, plus an
	 * optional file part, then handles the response like the form POST. nvps must be non-null,
	 * because it is iterated before any other check.
	 */
	public static RetMsg normalHttpPost(String url, List<NameValuePair> nvps, Context context, File body, String fileTypeName){
        //--参数
        String paramURL="?";
        Iterator<NameValuePair> it = nvps.iterator();  
        while (it.hasNext()) {  
            NameValuePair entry = it.next();  
            paramURL+=entry.getName()+"="+entry.getValue()+"&"; 
        } 
        String httpUrl = url+paramURL;
		setUserAgentString(context);
	    RetMsg ret = new RetMsg();
	    ret.setMsgType("error");
	    ret.setMsgContent("");
	    FileUtil.addLog("HTTP_URL = " + httpUrl + " : start=====", "DEBUG", HttpUtil.class, "HttpUtil", null);
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
	    if(activeNetInfo != null){
		    int netType = activeNetInfo.getType();
		    if(netType == ConnectivityManager.TYPE_WIFI){
	    		netTypeString = "WIFI";
	    	}else if(netType == ConnectivityManager.TYPE_MOBILE){
	    		netTypeString = activeNetInfo.getSubtypeName(); 
	    	}
	    	// The exemption test runs on the URL with its query appended, so a parameter
	    	// containing either path also bypasses the preference.
	    	if(!(httpUrl.contains("register/get_code_mobile") || httpUrl.contains("register/verify_and_bind"))){
	    		Boolean allowBaseNetwork = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qzIfAllowBaseNetwork", true);
	    		if(!allowBaseNetwork && netType == ConnectivityManager.TYPE_MOBILE){
    				ret.setErrorCode("noActiveNet");
    				return ret;
    			}
	    	}
		    
            HttpClient httpclient = new DefaultHttpClient();
            final HttpParams params = httpclient.getParams();
            //connection time out
            HttpConnectionParams.setConnectionTimeout(params,HTTP_CONNECTION_TIMEOUT); 
            //rebonse 超时
            HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIMEOUT);
            HttpPost httpPost = new HttpPost(httpUrl);
            try {
	    		// Every pair becomes a UTF-8 text part, so the server receives each parameter both
	    		// in the query and in the body.
	    		MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
	    		Iterator<NameValuePair> it2 = nvps.iterator();  
	    		while (it2.hasNext()) {  
	    			NameValuePair entry = it2.next();  
	    			multiEntity.addPart(entry.getName(), new StringBody(entry.getValue(), Charset.forName("UTF-8"))); 
	    		}
	    	    // A null or nonexistent file is left out without error, and the request still goes
	    	    // out with only the text parts.
	    	    if(body!=null&&body.exists()){
	    	    	multiEntity.addPart(fileTypeName,new FileBody(body));  
	    	    }
	    	    httpPost.setEntity(multiEntity); 	
            
	            final HttpResponse response = httpclient.execute(httpPost);
	            
	            final int statuCode = response.getStatusLine().getStatusCode();
	            if(statuCode == HttpURLConnection.HTTP_OK){
	                ret.setMsgType("success");
	            }
	            final HttpEntity entity = response.getEntity();
	            if(entity != null){
	                ret.setMsgContent(EntityUtils.toString(entity));
	                entity.consumeContent();
	            }
	            FileUtil.addLog("HTTP_URL = " + httpUrl + " : end===== || "+ret.getMsgContent(), "DEBUG", HttpUtil.class, "HttpUtil", null);
	            if(!TextUtils.isEmpty(ret.getMsgContent())){
	                if(ret.getMsgType().equals("error")){
	                    JSONObject jsonObject = new JSONObject(ret.getMsgContent());
	                    if(jsonObject.has("error_code")){
	                        String errorcode = jsonObject.getString("error_code");
	                        if(errorcode!=null){
	                            ret.setErrorCode(errorcode);
	                        }
	                    }
	                }
	            }
            }catch (ConnectTimeoutException e) {
                ret.setErrorCode("TimeoutException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil",e);
            }catch (SocketTimeoutException e) {
                ret.setErrorCode("TimeoutException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            }catch (UnknownHostException e) {//捕获特定异常,跳出
                ret.setErrorCode("UnknownHostException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            }catch (HttpHostConnectException e){//需额外捕获异常 HttpHostConnectException 
                ret.setErrorCode("HttpHostConnectException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            }catch (UnsupportedEncodingException e) {
                ret.setErrorCode("UnsupportedEncodingException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            } catch (ClientProtocolException e) {
                ret.setErrorCode("ClientProtocolException");
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            }catch (Exception e) {
                FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
            }finally{
                httpclient.getConnectionManager().shutdown();
            }   
	    }else{
			netTypeString = "UNCONNECTION";
			ret.setErrorCode("noActiveNet");			
		}
        return ret;
    }
    
    /**
     * Builds a multipart/form-data body by hand: one part per params entry, then the file under
     * fileTypeName with its file name, then the closing boundary. It does no network or preference
     * check and sets no user agent. Any exception, including a null params, is printed, and the
     * result stays "error" with no errorCode.
     */
    public static RetMsg httpPostImageFile(String pathUrl,Map<String, String> params,File file,String fileTypeName){  
        String enterNewline = "\r\n";//回车换行  
        String fix = "--";  
        String boundary = "######";//数据分隔线  
        StringBuffer sb = new StringBuffer();  
        String MULTIPART_FORM_DATA = "multipart/form-data";  
        RetMsg ret = new RetMsg();
	    ret.setMsgType("error");
	    ret.setMsgContent("");
        try {  
            URL url = new URL(pathUrl);  
            HttpURLConnection con = (HttpURLConnection) url.openConnection();  
            con.setDoInput(true);  
            con.setDoOutput(true);   
            con.setUseCaches(false);  
            con.setRequestMethod("POST");//以Post方式提交表单，默认Get方式  
            con.setRequestProperty("Connection", "Keep-Alive");  
            con.setRequestProperty("Charset", "UTF-8");  
            // The boundary declared here must match the one written into the body: each part opens
            // with "--######", and the body ends with "--######--".
            con.setRequestProperty("Content-Type",MULTIPART_FORM_DATA+";boundary="+boundary); 
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
            Iterator<String> it = params.keySet().iterator();  
            while (it.hasNext()) {  
                String key = it.next();  
                String value = params.get(key);  
                // Each text part is a boundary line, a Content-Disposition line, a blank line, the
                // value and a CRLF. writeBytes writes only the low eight bits of each character.
                ds.writeBytes(fix + boundary + enterNewline);  
                ds.writeBytes("Content-Disposition: form-data; name=\"" + key  
                        + "\"" + enterNewline);  
                ds.writeBytes(enterNewline);  
                ds.writeBytes(value);  
                ds.writeBytes(enterNewline);  
            }
              
            if(file!=null&&file.exists()){
                ds.writeBytes(fix + boundary + enterNewline);  
                ds.writeBytes("Content-Disposition: form-data; name=\"" + fileTypeName + "\""  
                        + "; filename=\"" + file.getName() + "\"" + enterNewline);  
                ds.writeBytes(enterNewline);  
                FileInputStream fis = new FileInputStream(file);  
                // The file is read in one call into a buffer 100 bytes longer than the file, and
                // only readLength bytes are sent.
                byte[] buffer = new byte[(int)file.length()+100];  
                int readLength = fis.read(buffer);  
                if(fis!=null){
                
                    fis.close();  
                }
                ds.write(buffer, 0, readLength);  
                ds.writeBytes(enterNewline);  
            }
              
            // The trailing "--" marks the end of the multipart body. The stream must be closed
            // before getResponseCode so the request is complete.
            ds.writeBytes(fix + boundary + fix + enterNewline);  
            ds.flush();  
            ds.close(); 
            int responseCode = con.getResponseCode();

            // Logs the status at error level under the "UploadTrace" tag, whatever the code is.
            Log.e("UploadTrace", "responseCode="+responseCode); 
            if(HttpURLConnection.HTTP_OK== responseCode){
                InputStream is = con.getInputStream();  
                int ch;  
                // Reads one byte at a time and casts it to char, so each byte becomes one
                // character with no charset decoding.
                while ((ch = is.read()) != -1) {  
                    sb.append((char) ch);  
                }
                ret.setMsgType("success");
                ret.setMsgContent(sb.toString());
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return ret;
    }  
}
