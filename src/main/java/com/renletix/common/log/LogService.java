/*
 * An Android service that uploads ConnectionLog entries to a log endpoint. Callers use the static
 * sendLogs, which checks the log_send_to_server string resource and starts the service with the
 * logs as an intent extra. onStartCommand unpacks them, and postLog saves them through
 * ConnectionLog before posting them asynchronously as one form body. On a successful response, the
 * listener tells ConnectionLog that the batch was uploaded. The target server depends on whether
 * the base URL uses https and whether the session is past login.
 */
package com.renletix.common.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renletix.common.state.Session;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

public class LogService extends Service {
	public static final String EXT_SERVER = "https://ext.example/";
	public static final String MID_SERVER = "https://mid.example/";
	public static final String INT_SERVER = "https://int.example/";

	public static final String MID_SERVER_SECURITY_TOKEN = ",DanaInfo=.avjulxEshklkmuF8Os5R15,Port=8080,SSO=U+";
	public static final String INT_SERVER_SECURITY_TOKEN = ",DanaInfo=.aioBpljgs1qJn0Mw0,SSL+";
	public static final String INT_TEST_SERVER_SECURITY_TOKEN = ",DanaInfo=.awtApsgosmHnp7D,SSL+";
	public static final String SERVICE_URL = "WSLog/WSLog.asmx/SetLog";
	public static final String TEST_SERVICE = "http://192.168.1.10/Proxy/main.ashx?" + SERVICE_URL;

	private static final int HTTP_TIMEOUT = 30000;

	private static final String EXTRA_REQUEST_BODY = "Extra_RequestBody";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Does nothing when sending is disabled or no logs are given; an exception while starting the
	 * service is printed, not thrown.
	 */
	public static void sendLogs(Context context, ConnectionLog... logs) {
		try {
			if (shouldSendLogs(context)) {

				if (logs.length > 0) {
					Intent requestData = new Intent(context, LogService.class);
					// The array goes in as a serializable extra, and onStartCommand reads it back
					// as Object[] and casts each element.
					requestData.putExtra(EXTRA_REQUEST_BODY, logs);
					context.startService(requestData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (shouldSendLogs()) {
			// A null intent, or one without extras, is ignored.
			if (null != intent && null != intent.getExtras()) {
				Object[] objects = (Object[]) intent.getSerializableExtra(EXTRA_REQUEST_BODY);
				ConnectionLog[] logs = new ConnectionLog[objects.length];

				for (int i = 0; i < objects.length; i++)
					logs[i] = (ConnectionLog) objects[i];

				postLog(logs);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean shouldSendLogs() {
		// Only the resource value "true", in any letter case, enables sending; for example, "TRUE"
		// passes and "yes" does not.
		return getString(R.string.log_send_to_server).equalsIgnoreCase("true");
	}

	public static boolean shouldSendLogs(Context context) {
		return context.getString(R.string.log_send_to_server).equalsIgnoreCase("true");
	}

	private void postLog(ConnectionLog... item) {
		// Saved through ConnectionLog before the upload starts; the success handler below reports
		// the same array as uploaded.
		ConnectionLog.persistLogsDuringUpload(this, item);
		String url = EXT_SERVER;

		// EXT_SERVER contains https, so this branch is taken. After login the internal server with
		// its security token is used; before login the external one is.
		if (url.toLowerCase().contains("https")) {
			if (Session.isPostLogin) {
				url = INT_SERVER + INT_SERVER_SECURITY_TOKEN + SERVICE_URL;
			} else {
				url = EXT_SERVER + SERVICE_URL;
			}
		} else { // Test mode
			url = TEST_SERVICE;
		}

		HttpConnector.newRequest(url, this)
				.setRequestProgressListener(newRequestProgressListener(item))
				.setKeepLogs(false)
				.setFollowRedirects(false)
				.setTimeout(HTTP_TIMEOUT)
				.setPrintResponse(true)
				.setContentType("application/x-www-form-urlencoded")
				.addHeader("Http-version", "HTTP/1.1")
				.postAsync(logsToJsonBytes(item));
	}

	private byte[] logsToJsonBytes(ConnectionLog... items) {

		StringBuilder json = new StringBuilder();
		json.append("JasonContent={\"Items\":[");
		for (ConnectionLog item : items) {
			json.append(item.toJson());
			json.append(',');
		}
		// Drops the comma after the last log; for example, two logs give
		// JasonContent={"Items":[a,b]}. sendLogs passes only non-empty arrays.
		json.deleteCharAt(json.length() - 1);
		json.append("]}");

		return json.toString().getBytes();
	}

	private HttpConnector.RequestProgressListener newRequestProgressListener(final ConnectionLog... logs) {
		return new HttpConnector.RequestProgressListener() {
			@Override
			public void requestFinished(HttpConnector.Response response) {
				// Only a successful response marks the logs as uploaded; a failure just logs the
				// outcome.
				if (response.isSuccess()) {
					ConnectionLog.logsSuccessfullyUploaded(getApplicationContext(), logs);
				}
				Logger.log("LogService==>" + "response.isSuccess:" + response.isSuccess());
			}
		};
	}
}
