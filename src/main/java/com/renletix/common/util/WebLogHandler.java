/*
 * Sends each java.util.logging record to a web address as a form-encoded HTTP POST. publish copies
 * fields of the record into a map, joins them as key=value pairs separated by ampersands, and
 * posts the UTF-8 bytes through HttpConnector with the timeout given to the constructor. Failures
 * are printed, not thrown, and flush and close do nothing.
 */
package com.renletix.common.util;

import com.renletix.common.state.Session;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.tools.HttpConnector;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * The Class WebLogHandler.
 */
public class WebLogHandler extends Handler {
	private String _url = "";
	private int _timeout = Session._connTimeout;
	private String _platform = "";

	/**
	 * Instantiates a new web log handler.
	 *
	 * @param url the url
	 * @param timeout the timeout
	 * @param platform the platform
	 */
	public WebLogHandler(String url, int timeout, String platform) {
		_url = url;
		_timeout = timeout;
		_platform = platform;
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		try {
			StringBuilder sBuilder = new StringBuilder();

			HashMap map = new HashMap();
			map.put("client", "mobile");
			// The fields that may hold reserved characters are URL-encoded; client and user are
			// fixed words, and time, level and thread are added as they are.
			map.put("platform", URLEncoder.encode(_platform));
			map.put("user", "unknown");
			map.put("time", String.valueOf(record.getMillis()));
			map.put("level", record.getLevel().toString());
			map.put("thread", String.valueOf(record.getThreadID()));
			map.put("msg", URLEncoder.encode(record.getMessage() + "\t" + record.getSourceClassName() + "." + record.getSourceMethodName()));
			map.put("src", URLEncoder.encode(record.getSourceClassName() + "." + record.getSourceMethodName()));

			// HashMap keeps no fixed key order, so the order of the pairs in the body may vary,
			// for example level=INFO&client=mobile&...
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				if (sBuilder.length() != 0)
					sBuilder.append("&");
				sBuilder.append(key);
				sBuilder.append("=");
				sBuilder.append(map.get(key).toString());
			}
			// The request is created with the current ActivityBase instance, and the form content
			// type is set before the post.
			HttpConnector client = HttpConnector.newRequest(_url, ActivityBase.getInstance());
			client.setTimeout(_timeout)
					.setContentType("application/x-www-form-urlencoded; charset=UTF-8")
					.post(sBuilder.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	public void close() {
	}
}
