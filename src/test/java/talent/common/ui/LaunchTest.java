/*
 * Simulates launch from the splash screen. The splash is built, login is stored and five seconds
 * of looper time pass, then the test checks that the service was started and the home intent
 * issued. Home is then built from that intent against a service bound from TestBand, and once its
 * values have loaded they are printed.
 */
package talent.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HealthyServer;
import talent.common.TestNet;
import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import talent.common.tools.MyPrefs_;
import tanlent.common.simple.iverra.R;

/** The README's start: the splash fades in, starts the service and opens home, whose values are printed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final HealthyServer server = TestNet.start();

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void splashStartsServiceAndOpensHome() {
		Activity start = Robolectric.buildActivity(StartActivity_.class).setup().get();
		// Login is stored before the looper advances, so it is in place when the splash's delayed
		// step runs.
		new MyPrefs_(start).login().put("TRUE");
		// Runs the tasks the splash schedules within five seconds, including starting the service
		// and the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals(BLEService_.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());

		// The binder is registered before home is built, because home binds the service while it
		// is created.
		shadowOf(start.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(start, BLEService_.class), TestBand.startService().get().onBind(null));
		Activity home = Robolectric.buildActivity(HomeActivity_.class, next).setup().get();
		// Waits until temp2 has text, since home fills it asynchronously.
		TestNet.until(() -> ((TextView) home.findViewById(R.id.temp2)).length() > 0);
		System.out.println("Home screen:");
		for (int id : new int[] { R.id.textView2, R.id.temp1, R.id.temp2, R.id.CurrentSteps, R.id.textView11,
				R.id.distance, R.id.calorie }) {
			System.out.println("  " + home.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) home.findViewById(id)).getText());
		}
	}
}
