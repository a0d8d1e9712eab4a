package com.renletix.common.ui;

import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeH9aTest {
	@Test
	public void probe() {
		AppHost.loginToPortal("doctor", "secret1");
		AppHost.view("104").performClick();
		AppHost.waitFor(() -> AppHost.view("314") != null, 10000);
		System.out.println("PROBE 313=" + AppHost.texts(AppHost.view("313")) + " tag=" + BindingManager.getStateById("313").getTag() + " 304tag=" + BindingManager.getStateById("304").getTag());
		((EditText) AppHost.view("304")).setText("abc");
		System.out.println("PROBE after 313=" + AppHost.texts(AppHost.view("313")));
	}
}
