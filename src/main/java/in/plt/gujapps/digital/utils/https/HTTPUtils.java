package in.plt.gujapps.digital.utils.https;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the Apache HttpClient that RestClient sends its requests with.
 */
public class HTTPUtils {

	private static final int TIMEOUT = 30000;

	/**
	 * A DefaultHttpClient with connect and read timeouts. Its default scheme registry serves both
	 * http and https (with the platform's certificate checks), so both get the same client.
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient getNewHttpClient(boolean https) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
