/*
 * Chained setters only fill fields. get and post both go through request, which opens the
 * ConnectionLog and calls send up to 1 + mMaxRetry times until one returns. It then falls back to
 * the dummy response if none did, completes and sends the log, and finally tells the listener.
 * send opens a new HttpURLConnection for each try, and read copies the body while reporting
 * progress. The settings are the only state an instance keeps between requests.
 */
package com.renletix.tools;

import android.content.Context;

import com.renletix.common.log.ConnectionLog;
import com.renletix.common.log.InfoTool;
import com.renletix.common.log.LogService;
import com.renletix.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request built by chained setters and sent with get(), post() or postAsync(). It goes
 * through HttpURLConnection, so HTTPS uses the HttpsURLConnection defaults the app has set
 * (PreloginHelper installs its own socket factory and hostname verifier at login).
 * Unless setKeepLogs(false) is called, each request is recorded in a new ConnectionLog that is
 * handed to LogService when the request ends. No exception leaves get() or post(); a request that
 * never got a response returns the dummy response, code -1 and no body.
 */
public class HttpConnector {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String mUrl;
	private Context mContext;
	// 0 keeps HttpURLConnection's default, no timeout
	private int mTimeout;
	private String mCookies;
	private int mMaxRetry;
	private boolean mFollowRedirects = true;
	private boolean mKeepLogs = true;
	private boolean mPrintResponse;
	private boolean mAttachProcessIdToQuery;
	private RequestProgressListener mListener;
	/**
	 * Kept in insertion order. A second addHeader with the same name replaces the value, and
	 * setUserAgent and setContentType are just named headers.
	 */
	private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	private HttpConnector(String url, Context context) {
		mUrl = url;
		mContext = context;
	}

	public static HttpConnector newRequest(String url, Context context) {
		return new HttpConnector(url, context);
	}

	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	public HttpConnector setTimeout(int timeout) {
		mTimeout = timeout;
		return this;
	}

	public HttpConnector setUserAgent(String userAgent) {
		return addHeader("User-Agent", userAgent);
	}

	public HttpConnector setContentType(String contentType) {
		return addHeader("Content-Type", contentType);
	}

	public HttpConnector addHeader(String name, String value) {
		mHeaders.put(name, value);
		return this;
	}

	/**
	 * The cookies as one "Cookie" header value, e.g. "a=1; b=2"; null sends none.
	 */
	public HttpConnector setCookies(String cookies) {
		mCookies = cookies;
		return this;
	}

	/**
	 * The number of further tries after a try that got no response at all.
	 */
	public HttpConnector setMaxRetry(int maxRetry) {
		mMaxRetry = maxRetry;
		return this;
	}

	public HttpConnector setFollowRedirects(boolean followRedirects) {
		mFollowRedirects = followRedirects;
		return this;
	}

	public HttpConnector setKeepLogs(boolean keepLogs) {
		mKeepLogs = keepLogs;
		return this;
	}

	public HttpConnector setPrintResponse(boolean printResponse) {
		mPrintResponse = printResponse;
		return this;
	}

	/**
	 * Adds "processId=" with the request's ConnectionLog process id to the query, so it needs the
	 * log kept.
	 */
	public HttpConnector setAttachProcessIdToQuery(boolean attachProcessIdToQuery) {
		mAttachProcessIdToQuery = attachProcessIdToQuery;
		return this;
	}

	public HttpConnector setRequestProgressListener(RequestProgressListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Synchronous, so it must not run on the UI thread.
	 */
	public Response get() {
		return request("GET", null);
	}

	/**
	 * Synchronous, so it must not run on the UI thread.
	 */
	public Response post(byte[] body) {
		return request("POST", body);
	}

	/**
	 * Posts on a new thread; the result comes to the listener's requestFinished.
	 */
	public void postAsync(final byte[] body) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				post(body);
			}
		}).start();
	}

	private Response request(String method, byte[] body) {
		String url = mUrl;
		ConnectionLog log = null;
		if (mKeepLogs) {
			try {
				log = ConnectionLog.getNewLog(mContext);
				if (mAttachProcessIdToQuery) {
					url += (url.indexOf('?') >= 0 ? "&" : "?") + "processId=" + log.getProcessId();
				}
				log.setRequestPath(url);
				log.setCookies(mCookies);
				log.setReqIP(InfoTool.getLocalIpAddress());
				log.setConnectionTypeReq(InfoTool.getConnectionType(mContext));
				log.setLocation(InfoTool.getLocation(mContext));
				log.setRequestTimestamp(System.currentTimeMillis());
			} catch (Exception e) {
				// A logging failure is swallowed: log may be partly filled or still null, and the
				// request goes out either way.
				e.printStackTrace();
			}
		}

		Response response = null;
		IOException error = null;
		// One try plus mMaxRetry more, as long as no response came back
		for (int i = 0; i <= mMaxRetry && response == null; i++) {
			try {
				// Only an IOException from send counts as no response; any HTTP status, 500
				// included, ends the loop at once.
				response = send(url, method, body);
				// Cleared on success, so an earlier failed try is not logged as an error when a
				// later try worked.
				error = null;
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			}
		}
		if (response == null) {
			// When every try failed, error holds the last IOException and the caller sees code -1.
			response = Response.dummyResponse();
		}

		if (log != null) {
			try {
				log.setResponseTimestamp(System.currentTimeMillis());
				// A request that never got a response is logged with code -1.
				log.setResponseCode(response.getResponseCode());
				log.setResIP(InfoTool.getLocalIpAddress());
				log.setConnectionTypeRes(InfoTool.getConnectionType(mContext));
				if (error != null) {
					log.addException(error.toString());
					log.CommunicationError();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether or not the request worked, and before the listener runs.
			LogService.sendLogs(mContext, log);
		}

		if (mPrintResponse) {
			Logger.log("HttpConnector==>" + url + " " + response.getResponseCode() + ": "
					+ response.getResponseString());
		}
		if (mListener != null) {
			// Runs on the thread that made the request, which is the background thread for
			// postAsync.
			mListener.requestFinished(response);
		}
		return response;
	}

	private Response send(String url, String method, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(mTimeout);
		conn.setReadTimeout(mTimeout);
		// A per-connection setting, so it does not change the global HttpURLConnection default.
		conn.setInstanceFollowRedirects(mFollowRedirects);
		conn.setRequestMethod(method);
		for (Map.Entry<String, String> header : mHeaders.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		if (mCookies != null) {
			// Set after the custom headers, so it replaces any "Cookie" header given through
			// addHeader.
			conn.setRequestProperty("Cookie", mCookies);
		}
		if (body != null) {
			// Only a request with a body writes output; post(null) sends a POST with no body.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}

		// Connects if needed and waits for the status line; an IOException here, such as a
		// timeout, makes request try again.
		int code = conn.getResponseCode();
		byte[] bytes = null;
		// An error status has no body to read from getInputStream
		if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
			// getContentLength gives -1 when the length is unknown, and the int is widened to long
			// for read.
			bytes = read(conn.getInputStream(), conn.getContentLength());
		}
		return new Response(code, bytes);
	}

	/**
	 * totalBytes is the Content-Length, -1 when the server sends none.
	 */
	private byte[] read(InputStream in, long totalBytes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		long bytesSoFar = 0;
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
				bytesSoFar += count;
				if (mListener != null) {
					// Called once per chunk of up to 8192 bytes. For a 20000-byte body with full
					// reads the values are 8192, 16384 and 20000, while totalBytes stays -1 when
					// the length is unknown.
					mListener.downloadProgress(bytesSoFar, totalBytes, null);
				}
			}
		} finally {
			// Closed in finally, so a failed read still releases the stream.
			in.close();
		}
		return bytes.toByteArray();
	}

	public static class Response {
		private int mResponseCode;
		private byte[] mResponseBytes;

		private Response(int responseCode, byte[] responseBytes) {
			mResponseCode = responseCode;
			mResponseBytes = responseBytes;
		}

		/**
		 * A failed result, code -1 and no body, for when there is no real response.
		 */
		public static Response dummyResponse() {
			return new Response(-1, null);
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		/**
		 * The body, or null when none was read.
		 */
		public byte[] getResponseBytes() {
			return mResponseBytes;
		}

		/**
		 * The body as UTF-8 text, or null when none was read.
		 */
		public String getResponseString() {
			// Always decoded as UTF-8, whatever charset the server declared.
			return mResponseBytes == null ? null : new String(mResponseBytes, UTF8);
		}

		public boolean isSuccess() {
			// Only 2xx counts as success; the dummy response's -1 and a 3xx that was not followed
			// both count as failures.
			return mResponseCode >= 200 && mResponseCode < 300;
		}
	}

	/**
	 * Both methods do nothing unless overridden.
	 */
	public static abstract class RequestProgressListener {

		public void requestFinished(Response response) {
		}

		/**
		 * This class always passes null as userObject.
		 */
		public void downloadProgress(long bytesSoFar, long totalBytes, Object userObject) {
		}
	}
}
