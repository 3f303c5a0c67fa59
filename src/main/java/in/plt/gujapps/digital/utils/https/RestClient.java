/*
 * Sends JSON POST and plain GET requests with Apache HttpClient and returns each response body as
 * one string. Each request method gets a fresh client from HTTPUtils, chosen by whether the URL
 * starts with "https", and reads the body through convertStreamToString. A caught error is printed
 * and an empty string is returned, so callers cannot tell a failure from an empty body.
 */
package in.plt.gujapps.digital.utils.https;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

public class RestClient {

	private static final String HTTPS_STRING = "https";

	private static RestClient instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards; it
	 * holds no request state.
	 */
	public static RestClient getInstance(){
		if(instance==null) {
			instance = new RestClient();
		}
		return instance;
	}

	public String postRequestToServer(String s_url, JSONStringer jo) {
		StringBuilder sb = null;
		HttpClient httpClient = HTTPUtils.getNewHttpClient(s_url.startsWith(HTTPS_STRING));
		// URI.create runs outside the try, so a malformed URL throws IllegalArgumentException to
		// the caller instead of returning an empty string.
		URI newURI = URI.create(s_url);
		HttpPost postMethod = new HttpPost(newURI);
		try {
			sb = new StringBuilder();
			// The JSON text is sent as UTF-8 bytes.
			StringEntity oStringEntity = new StringEntity(jo.toString(),"UTF-8");
			postMethod.setEntity(oStringEntity);
			postMethod.setHeader("Content-Type", "application/json");
			InputStream inputStream = httpClient.execute(postMethod).getEntity().getContent();
			sb.append(convertStreamToString(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public String sendPostReq(String s_url, JSONStringer jo) {
		StringBuilder sb = null;
		HttpResponse httpResponse = null;
		HttpClient httpClient = HTTPUtils.getNewHttpClient(s_url.startsWith(HTTPS_STRING));
		URI newURI = URI.create(s_url);
		HttpPost postMethod = new HttpPost(newURI);
		try {
			sb = new StringBuilder();
			StringEntity oStringEntity = new StringEntity(jo.toString(),"UTF-8");
			postMethod.setEntity(oStringEntity);
			postMethod.setHeader("Content-Type", "application/json");
			httpResponse = httpClient.execute(postMethod);
			InputStream inputStream = httpResponse.getEntity().getContent();
			sb.append(convertStreamToString(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No response is available when the request itself failed
		if (httpResponse != null) {
			// The status code becomes the log tag and the body the message, for example tag
			// "Code:-200".
			Log.e("Code:-"+httpResponse.getStatusLine().getStatusCode(), "Response:-"+sb.toString());
		}
		return sb.toString();
	}
	
	/**
	 * readLine strips line terminators, so a body of "a\nb" comes back as "ab". The reader uses
	 * the platform default charset, and the stream is closed only when reading ends without an
	 * exception.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
	
	public String getRequestToServer(String s_url) {
		StringBuilder sb = null;
		HttpClient httpClient = HTTPUtils.getNewHttpClient(s_url.startsWith(HTTPS_STRING));
		URI newURI = URI.create(s_url);
		// A failure is printed and returns "".
		HttpGet getMethod = new HttpGet(newURI);
		try {
			sb = new StringBuilder();
			InputStream inputStream = httpClient.execute(getMethod).getEntity().getContent();
			sb.append(convertStreamToString(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
