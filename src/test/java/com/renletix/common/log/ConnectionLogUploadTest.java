/*
 * Seeds the log preferences with one unsent connection log as if an earlier upload failed,
 * launches the app and runs the log service by hand. The posts must then carry the leftover log
 * and the version check's log, and no unsent logs may remain. Before login every post goes to the
 * external log path; after login the service runs again and posts reach the internal path,
 * including the init request's log.
 */
package com.renletix.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;

/** Each request's ConnectionLog, and the logs a failed upload left, are posted to the log service. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLogUploadTest {

	/**
	 * Full request lines as StandInServer records them; count compares exactly, so a line with any
	 * other method or path is not counted.
	 */
	static final String EXT = "POST /WSLog/WSLog.asmx/SetLog";
	static final String INT = "POST /,DanaInfo=.aioBpljgs1qJn0Mw0,SSL+WSLog/WSLog.asmx/SetLog";

	@Test
	public void logsOfRequestsAndLeftoversAreUploaded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// a log whose upload failed in an earlier run
		app.getSharedPreferences("com.ideo.logs.ConnectionLogsPreferences", 0).edit()
				.putLong("com.ideo.logs.LastProcessId", 7).putString("7", "{\"UniqueID\":\"0b8e0c2e-5d1a-4f7e-9a55-3c1f8d2b7a10\","
						+ "\"ProccessID\":7,\"OSVersion\":\"14\",\"RequestPath\":\"https://gateway.docportal.example/earlier\","
						+ "\"ReqTimeStamp\":\"2024-01-01 10:00:00.000\",\"ResTimeStamp\":\"2024-01-01 10:00:01.000\",\"ErrorCode\":1000}").commit();
		AppHost.launch();
		// No assertion here: the wait only makes sure the version check ran, so its log exists
		// before the service starts.
		AppHost.waitFor(() -> StandInServer.getRequests().toString().contains("CheckVersion.ashx"), 20000);
		// Robolectric does not run started services by itself, so runLogService plays the system's
		// part.
		runLogService();
		assertTrue(AppHost.waitFor(() -> StandInServer.getLogPosts().size() >= 2 && ConnectionLog.getUnsentLogs(app).length == 0, 10000));
		String posts = StandInServer.getLogPosts().toString();
		// Slashes come escaped in the posted JSON, so the expected path is written with
		// backslash-slash pairs.
		assertTrue(posts, posts.contains("\"RequestPath\":\"https:\\/\\/gateway.docportal.example\\/earlier\""));
		assertTrue(posts, posts.contains("\"ProccessID\":7,") && posts.contains("\"OSVersion\":\"14\"") && posts.contains("\"ErrorCode\":1000"));
		assertTrue(posts, posts.contains("VersionService\\/CheckVersion.ashx?AppName=DoctorPortal"));
		assertTrue(StandInServer.getLogPosts().get(0).startsWith("JasonContent={\"Items\":[{"));
		// Every log post so far must have gone to the external path.
		assertEquals(StandInServer.getLogPosts().size(), count(EXT));

		// after login the logs go to the internal server
		AppHost.login("doctor", "secret1");
		AppHost.waitFor(() -> AppHost.view("100") != null, 30000);
		runLogService();
		assertTrue(AppHost.waitFor(() -> count(INT) > 0, 10000));
		assertTrue(StandInServer.getLogPosts().toString().contains("GetInitObject.ashx?userName=doctor"));
	}

	/** As the system does: starts the LogService for each intent the app sent it. */
	static void runLogService() {
		// Drains every recorded service start and runs only those addressed to LogService, each
		// with flags 0 and start id 1; other starts are dropped from the queue.
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (LogService.class.getName().equals(i.getComponent().getClassName()))
				Robolectric.buildService(LogService.class, i).create().startCommand(0, 1);
	}

	static int count(String request) {
		int n = 0;
		for (String r : StandInServer.getRequests())
			if (r.equals(request))
				n++;
		return n;
	}
}
