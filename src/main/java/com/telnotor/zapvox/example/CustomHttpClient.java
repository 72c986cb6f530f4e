package com.telnotor.zapvox.example;

import org.apache.http.HttpResponse;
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
	public static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Posts the pairs url-encoded and returns the response body; throws when the post fails.
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
		try {
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
