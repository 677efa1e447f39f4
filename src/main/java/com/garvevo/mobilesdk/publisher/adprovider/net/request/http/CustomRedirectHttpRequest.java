package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CustomRedirectHttpRequest extends HttpRequestWithCookieSync {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(CustomRedirectHttpRequest.class);
	/** Hops followed before the request gives up, as HttpURLConnection does. */
	private static final int MAX_REDIRECTS = 20;
	private RedirectHandler redirectHandler;
	private int redirects;

	public interface RedirectHandler {
		String getRedirectUrl(HttpURLConnection connection);
	}

	public CustomRedirectHttpRequest(String url, RedirectHandler redirectHandler) throws MalformedURLException {
		super(new URL(url));
		this.redirectHandler  = redirectHandler;
	}

	@Override
	protected HttpResponse executeRequest() throws IOException, HttpRequesterException {
		HttpURLConnection connection = initializeConnection(false);

		connection.connect();

		// normally, 3xx is redirect
		HttpResponse httpResponse = null;
		// Any 300 to 399 status goes to the handler instead of being followed by the connection.
		boolean needRedirect = connection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE && connection.getResponseCode() <= 399;

		if (needRedirect) {
			String redirectUrl = redirectHandler.getRedirectUrl(connection);
			// A link that is not http or https (tel:, market://, ...) is where the request ends.
			if (redirectUrl != null && !redirectUrl.startsWith("http")) {
				return new HttpResponse(connection);
			}
			connection.disconnect();
			if (++redirects > MAX_REDIRECTS) {
				throw new HttpRequesterException(ErrorCause.NETWORK_CONNECTION, "Too many redirects");
			}
			LOGGER.d("redirectUrl is " + redirectUrl);

			// Overwrites the request URL, so later calls and retries on this object go to the
			// redirect target.
			url = new URL(redirectUrl);

			// Recurses until a response outside 300 to 399 arrives, or past MAX_REDIRECTS hops.
			httpResponse = executeRequest();
		} else {
			httpResponse = new HttpResponse(connection);
		}

		return httpResponse;
	}
}
