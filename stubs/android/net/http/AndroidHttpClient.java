/*
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has. It does the request
 * over java.net.HttpURLConnection and answers with httpcore's own types, since parts of httpclient
 * 4.5 clash with the org.apache.http classes that Robolectric loads from the platform.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public final class AndroidHttpClient {
	private final String userAgent;
	private HttpURLConnection connection;

	private AndroidHttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		connection = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
		connection.setRequestMethod(request.getMethod());
		connection.setRequestProperty("User-Agent", userAgent);
		int status = connection.getResponseCode();
		InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
				connection.getResponseMessage());
		if (body != null) {
			response.setEntity(new InputStreamEntity(body, connection.getContentLengthLong()));
		}
		return response;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
