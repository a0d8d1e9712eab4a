/*
 * The start command's entry (README: mvn -B -q test -Dtest=Start [-Duser=.. -Dpassword=..]): starts
 * the app from its launcher on the Robolectric host against the stand-ins, and prints what the
 * screen shows; with a user and password it logs in and prints the portal's home screen.
 */
package standin;

import com.renletix.doctorportal.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		AppHost.launch();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.top() instanceof ActivityLogin;
			}
		}, 20000);
		System.out.println(AppHost.screen());
		String user = System.getProperty("user");
		if(user == null)
			return;
		AppHost.login(user, System.getProperty("password", ""));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(AppHost.top() instanceof ActivityLogin) || AppHost.dialog() != null;
			}
		}, 30000);
		AppHost.run(2000);
		System.out.println(AppHost.screen());
	}
}
