/*
 * Builds a URL-encoded GET query or a form POST body from name/value pairs and sends it through
 * one shared request routine over HttpURLConnection. That routine returns a RetMsg that starts as
 * an error with empty content and is updated as the response is read. Exceptions are logged and
 * the error RetMsg is returned instead of being thrown, so callers always get a non-null result.
 */
package android.net.http;

import com.bellavia.util.FileUtil;
import com.weibo.entity.RetMsg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HTTP calls to the Sina API. msgType is "success" only on status 200; msgContent is the body;
 * on another status errorCode is Sina's error_code from the JSON body.
 */
public class HttpUtil {
	/**
	 * Connect timeout is 1000 * 20 = 20 000 ms and read timeout is 30 000 ms. Both are applied to
	 * every connection made in request.
	 */
	static int HTTP_CONNECTION_TIMEOUT = 1000 * 20;
	static int HTTP_SO_TIMEOUT = 1000 * 30;

	/** GET url?name=value&... (URL-encoded). */
	public static RetMsg weiboHttpGet(String url, PostParameter[] params) {
		String query = "";
		try {
			// Name and value are each UTF-8 URL-encoded and joined with "&", and the first pair
			// gets no separator. Example: ("a","x y"),("b","1") gives "a=x+y&b=1".
			for (PostParameter p : params) {
				query += (query.length() == 0 ? "" : "&") + URLEncoder.encode(p.getName(), "UTF-8") + "="
						+ URLEncoder.encode(p.getValue(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		// With no parameters the URL is used unchanged, so no bare "?" is appended. The null body
		// marks the request as having no output.
		return request("GET", query.length() == 0 ? url : url + "?" + query, null);
	}

	/** Form-encoded UTF-8 POST. */
	public static RetMsg weiboHttpPost(String url, List<NameValuePair> params) {
		String body = "";
		try {
			for (NameValuePair p : params) {
				body += (body.length() == 0 ? "" : "&") + URLEncoder.encode(p.getName(), "UTF-8") + "="
						+ URLEncoder.encode(p.getValue(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		// An empty list still sends a POST with an empty body, because body is "" and not null, so
		// request still opens the output stream.
		return request("POST", url, body);
	}

	private static RetMsg request(String method, String url, String body) {
		RetMsg ret = new RetMsg();
		// ERROR and "" are set first so that every exit path, including an exception before any
		// response, returns non-null content.
		ret.setMsgType(RetMsg.ERROR);
		ret.setMsgContent("");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(HTTP_SO_TIMEOUT);
			conn.setRequestMethod(method);
			// Only a non-null body makes the connection writable and sets the form content type.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// For status 400 and above the body is read from the error stream, because
			// getInputStream throws there. The error stream may be null, which leaves the content
			// "".
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				ret.setMsgContent(buf.toString("UTF-8"));
			}
			// Only exactly 200 counts as success. Any other status, such as 201, stays ERROR but
			// keeps its body in msgContent.
			if (status == 200) {
				ret.setMsgType(RetMsg.SUCCESS);
			} else if (ret.getMsgContent().length() > 0) {
				// A non-JSON error body throws here. The exception is caught below, so errorCode
				// stays unset and the body is kept.
				JSONObject json = new JSONObject(ret.getMsgContent());
				if (json.has("error_code")) {
					ret.setErrorCode(json.getString("error_code"));
				}
			}
		} catch (Exception e) {
			// Timeouts, I/O and JSON failures all end here and return ret as far as it was filled.
			FileUtil.addLog(e.toString(), "ERROR", HttpUtil.class, "HttpUtil", e);
		} finally {
			if (conn != null) {
				// Runs on success and on failure, so each connection is released after one
				// request.
				conn.disconnect();
			}
		}
		return ret;
	}
}
