/*
 * Keeps connection logs in a file on external storage and uploads the saved entries when an
 * instance is built. The constructor locates the file and reads back a serialized ArrayList of
 * ConnectionLog. If it holds entries, it posts them all as one form body, and on HTTP 200 it
 * clears the list and deletes the file. Deserialization passes through a resolveClass filter that
 * admits only the list class, ConnectionLog and its nested classes, java.lang types and primitive
 * arrays.
 */
package com.renletix.common.log;

import android.os.Environment;

import com.renletix.doctorportal.ActivityBase;
import com.renletix.tools.HttpConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.util.ArrayList;

@Deprecated
public class ConnectionLogManager {

	public static final String EXT_SERVER = "https://ext.example/";
	public static final String MID_SERVER = "https://mid.example/";
	public static final String INT_SERVER = "https://int.example/";

	public static final String MID_SERVER_SECURETY_TOCKEN = ",DanaInfo=.avjulxEshklkmuF8Os5R15,Port=8080,SSO=U+";
	public static final String INT_SERVER_SECURETY_TOCKEN = ",DanaInfo=.aioBpljgs1qJn0Mw0,SSL+";
	public static final String INT_TEST_SERVER_SECURITY_TOKEN = ",DanaInfo=.awtApsgosmHnp7D,SSL+";
	public static final String TEST_SERVER = "http://192.168.1.10/Proxy/main.ashx?";
	public static final String SERVICE_URL = "WSLog/WSLog.asmx/SetLog";
	private boolean mIsInTestMode = false;

	ArrayList<ConnectionLog> mConnectionLogItems;
	/**
	 * Created on the first getInstance call, which also triggers the file read and upload.
	 */
	private static ConnectionLogManager mInstance = null;

	private File mfile;
	private static int SIZE_LOG_LIST = 100;

	public static ConnectionLogManager getInstance() {
		if (mInstance == null) {
			mInstance = new ConnectionLogManager();
		}

		return mInstance;
	}

	public ConnectionLogManager() {
		CreateFile();
		LoadFromLogFile();
	}

	@SuppressWarnings("unchecked")
	private void LoadFromLogFile() {
		try {
			// A missing or unreadable file throws here; the catch only prints it, leaving
			// mConnectionLogItems null so the check below starts an empty list.
			FileInputStream fileIn = new FileInputStream(mfile);
			ObjectInputStream in = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Any class outside the allowed set is refused before it is loaded, so the
					// stream can only build the listed types.
					if (!isLogClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in connection log");
					}
					return super.resolveClass(desc);
				}
			};

			mConnectionLogItems = (ArrayList<ConnectionLog>) in.readObject();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both a failed read and an empty saved list give a fresh empty list and no upload.
		if (mConnectionLogItems == null || mConnectionLogItems.size() == 0) {
			mConnectionLogItems = new ArrayList<ConnectionLog>();
		} else {
			// When the post returns anything but 200, the entries stay in memory and the file
			// stays on disk.
			if (PostAllItems() == HttpURLConnection.HTTP_OK) {
				mConnectionLogItems.clear();
				mfile.delete();
			}

		}
	}

	private static boolean isLogClass(String name) {
		String logClass = ConnectionLog.class.getName();
		// For example, "java.lang.String" and "[I" pass, while "java.util.HashMap" is rejected.
		return name.equals(ArrayList.class.getName()) || name.equals(logClass)
				|| name.startsWith(logClass + "$")
				|| name.startsWith("java.lang.")
				|| name.matches("\\[+[ZBCSIJFD]");
	}

	private String logItemsToJson() {
		StringBuilder stringBuilder = new StringBuilder();
		for (ConnectionLog connectionLog : mConnectionLogItems) {
			stringBuilder.append(connectionLog.toJson());
			stringBuilder.append(",");
		}
		// Removes the comma after the last item; for example, items a and b give "a,b".
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		return stringBuilder.toString();
	}

	private int PostAllItems() {
		// The body is a form-style string whose single field holds the JSON; for example, one item
		// gives JasonContent={"Items":[{...}]}.
		String jsonData = "JasonContent={\"Items\":[" + logItemsToJson() + "]}";
		String url;

		// mIsInTestMode starts false and nothing in this class changes it, so the external server
		// path is taken.
		if (mIsInTestMode) {
			url = TEST_SERVER
					+ SERVICE_URL;
		} else {
			url = EXT_SERVER
					+ SERVICE_URL;
		}
		// post returns the response directly, so the upload blocks the constructor and thus the
		// first getInstance call.
		HttpConnector.Response res = HttpConnector.newRequest(url, ActivityBase.getInstance())
				.setKeepLogs(false).setFollowRedirects(false)
				.setContentType("application/x-www-form-urlencoded")
				.addHeader("Http-version", "HTTP/1.1").post(jsonData.getBytes());
		return res.getResponseCode();
	}

	private void CreateFile() {

		// Builds the external storage path ending in .renletix/docportal/CommunicationLog.
		String mMainPath = String.format("%s%s%s%s%s%s%s", Environment
				.getExternalStorageDirectory().getAbsolutePath(),
				File.separator, ".renletix", File.separator, "docportal",
				File.separator, "CommunicationLog");

		File dir = new File(mMainPath);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
		mfile = new File(mMainPath + File.separator + "ConnectionLog");

	}

}
