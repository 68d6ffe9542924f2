/*
 * An Apache DefaultHttpClient whose constructor sets a 20-second limit for opening a connection
 * and a 20-second limit for each wait on socket data. All other settings keep the library
 * defaults.
 */
package net.lantafen.android.heiasports.utilities;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HeiaHttpClient extends DefaultHttpClient {
	/**
	 * Both values are in milliseconds, so 20000 is 20 seconds.
	 */
	private static final int connectionTimeoutMillis = 20000;
	private static final int socketTimeoutMillis = 20000;
	public HeiaHttpClient() {
		HttpParams param = getParams();
		HttpConnectionParams.setConnectionTimeout(param, connectionTimeoutMillis);
		HttpConnectionParams.setSoTimeout(param, socketTimeoutMillis);
	}
}
