/*
 * Gives each new client 10-second connect and read timeouts. It also offers a one-shot image
 * download that opens a client, checks for status 200, reads the body and always shuts the client
 * down.
 */
package net.talterel.sdk.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The SDK's HTTP client: a DefaultHttpClient with connect and read timeouts. Shut its connection
 * manager down after use.
 */
@SuppressWarnings("deprecation")
public class AdcHttpClient extends DefaultHttpClient {

	private final static int CONNECTION_TIMEOUT	= 10000;
	/**
	 * The socket read timeout in milliseconds: the longest wait for data between packets, not for
	 * the whole download.
	 */
	private final static int SO_TIMEOUT			= 10000;

	public AdcHttpClient() {
		super();
		HttpParams params = getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
	}

	/**
	 * Downloads the image at url. A status other than 200 throws.
	 */
	public static byte[] getImageByte(String url) throws IOException {
		DefaultHttpClient httpClient = new AdcHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			int res = response.getStatusLine().getStatusCode();
			if (res != HttpStatus.SC_OK) {
				// A 404, for example, throws IOException with the message Http Status Error:404.
				throw new IOException("Http Status Error:" + res);
			}
			// The body is read into memory before the finally block shuts the connection down.
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
