/*
 * Posts url-encoded form data through Apache HttpClient with 30-second timeouts and returns the
 * response body as a UTF-8 string. executeHttpPost builds a plain POST. execute also serves
 * callers that prepare the request themselves, for example to add headers.
 */
package com.telnotor.zapvox.example;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * Form posts to the app's server.
 */
public class CustomHttpClient {
	/**
	 * In milliseconds; it is used for both the connect timeout and the socket read timeout.
	 */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Posts the pairs url-encoded and returns the response body; throws when the post fails.
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
		return execute(new HttpPost(url), postParameters);
	}

	/**
	 * Each call makes a new client, so nothing is shared between posts.
	 */
	static String execute(HttpPost request, ArrayList<NameValuePair> postParameters) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
		try {
			return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
		} finally {
			// Runs after success or failure alike and shuts down this call's connection manager.
			client.getConnectionManager().shutdown();
		}
	}
}
