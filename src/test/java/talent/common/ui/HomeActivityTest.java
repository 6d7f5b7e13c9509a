/*
 * Tests for the home screen. They cover the stored day shown on open, live and past step
 * broadcasts updating the views, the progress ring and the database, a goal change, a profile
 * saved before the band connects, quitting on back, and pull-to-refresh asking the band. setUp
 * starts the stub server, marks the user logged in with a goal of 8000 and takes the DBHelper.
 * home registers the service binder, optionally connects a band, builds the activity and idles the
 * looper. ring reads the arc the progress view draws onto a shadow canvas.
 */
package talent.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.HealthyServer;
import talent.common.TestNet;
import talent.common.ble.imp.BLECommManagerUUID;
import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import talent.common.greendao.SportData;
import talent.common.greendao.utils.DBHelper;
import talent.common.tools.MyPrefs_;
import tanlent.common.simple.iverra.R;

/**
 * LEGACY graphics mode makes the shadow canvas record the arc that ring reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeActivityTest {

    /**
     * Uses HomeActivity's own date format so stored rows and lookups use the same key.
     */
    private final String today = HomeActivity.getSystemDataATime();
    private HealthyServer server;
    private DBHelper db;
    private TestBand band;

    @Before
    public void setUp() {
        server = TestNet.start();
        MyPrefs_ prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
        // Without the login flag, home starts the login screen instead, as ScreensTest shows.
        prefs.login().put("TRUE");
        prefs.goal().put("8000");
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity_ home(boolean connected) {
        // Starts a fresh service. The overload below lets a test reuse a service it has already
        // prepared.
        return home(connected, TestBand.startService().get());
    }

    private HomeActivity_ home(boolean connected, BLEService_ service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService_.class), service.onBind(null));
        // Also sets the band field, which is null when not connected.
        band = connected ? TestBand.connect(service, false) : null;
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Lets the loading work posted during startup finish before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Sends a step broadcast with distance set to half the steps, then idles so the receiver has
     * run before the caller asserts.
     */
    private static void send(String action, int steps, int sporttime) {
        Intent intent = new Intent(action);
        intent.putExtra(BLEService.EXTRA_STRIDES, steps);
        intent.putExtra(BLEService.EXTRA_TOTAL_DISTANCE, steps / 2);
        intent.putExtra(BLEService.EXTRA_SPORTTIME, sporttime);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(HomeActivity_ home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    // The ring's arc in degrees: 360 * progress / max.
    private static float ring(HomeActivity_ home) {
        Canvas canvas = new Canvas();
        home.findViewById(R.id.roundProgressBar2).draw(canvas);
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    /**
     * Stores a day with a sport time of 75 minutes and a steptag of 5000. The other fields are
     * fixed filler.
     */
    private void store(String time, int steps) {
        SportData data = new SportData();
        data.setTime(time);
        data.setSteps(String.valueOf(steps));
        data.setDistance("1200");
        data.setCalorie("80");
        data.setSporttime("75");
        data.setDeeptime("0");
        data.setLighttime("0");
        data.setResettime("0");
        data.setSteptag("5000");
        db.AddOrUpdateSportData(data);
    }

    @Test
    public void showsTheStoredDayThenTheLiveMeasurement() {
        store(today, 2500);
        HomeActivity_ home = home(false);
        assertEquals(today, text(home, R.id.textView2));
        ((TextView) home.findViewById(R.id.textView2)).setText("");
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, text(home, R.id.textView2));
        assertEquals("8000", text(home, R.id.textView11));
        assertEquals("2500", text(home, R.id.CurrentSteps));
        // 75 stored minutes show as 1 hour and 15 minutes.
        assertEquals("1", text(home, R.id.sporttimehr));
        assertEquals("15", text(home, R.id.sporttimemin));
        // The ring uses the stored row's steptag rather than the 8000 goal: 2500 / 5000 * 360 =
        // 180.
        assertEquals(180f, ring(home), 0.01f);

        // With 130 minutes the hour view shows 2, and the ring now uses the goal: 2000 / 8000 *
        // 360 = 90.
        send(BLEService.BROADCAST_RSC_MEASUREMENT, 2000, 130);
        assertEquals("2000", text(home, R.id.CurrentSteps));
        assertEquals("2", text(home, R.id.sporttimehr));
        assertEquals(90f, ring(home), 0.01f);
        SportData stored = db.getOneSportData(today);
        assertEquals("2000", stored.getSteps());
        // The live values overwrite today's row, and its steptag becomes the current goal.
        assertEquals("8000", stored.getSteptag());
    }

    @Test
    public void ringKeepsTheLiveStepsWhenTheGoalChanges() {
        HomeActivity_ home = home(true);
        send(BLEService.BROADCAST_RSC_MEASUREMENT, 2000, 0);
        new MyPrefs_(home).goal().put("4000");
        // After the goal drops to 4000, the same 2000 live steps give 2000 / 4000 * 360 = 180, so
        // onResume keeps the live count.
        home.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180f, ring(home), 0.01f);
    }

    @Test
    public void profileSavedWhileTheBandIsAwayIsSentOnceConnected() {
        BLEService_ service = TestBand.startService().get();
        SettingTag tag = Robolectric.buildActivity(SettingTag_.class).setup().get();
        // The age picker is moved from 25 to 40 and the profile is saved while no band is
        // connected.
        shadowOf(tag.np1).getOnValueChangeListener().onValueChange(tag.np1, 25, 40);
        tag.editfinish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Connects through the same service that was running when the profile was saved.
        home(true, service);
        // The first write to the profile characteristic carries the saved profile, and its second
        // byte is the age 40.
        assertArrayEquals(new byte[] { 1, 40, 50, (byte) 175, 75, 60 },
                band.written(BLECommManagerUUID.PERSONAL_INFORMATION_UUID).get(0));
    }

    @Test
    public void pastMeasurementUpdatesYesterday() {
        String yesterday = HomeActivity.getSystemDataATime(
                System.currentTimeMillis() - HomeActivity.OneDayMillis);
        store(yesterday, 300);
        home(false);
        // A past measurement updates yesterday's row and creates no row for today.
        send(BLEService.BROADCAST_RSC_PAST_MEASUREMENT, 6400, 50);
        assertEquals("6400", db.getOneSportData(yesterday).getSteps());
        assertEquals("50", db.getOneSportData(yesterday).getSporttime());
        assertNull(db.getOneSportData(today));
    }

    @Test
    public void quitConfirmFinishesEveryActivity() {
        HomeActivity_ home = home(false);
        // A second open activity shows that confirming the quit dialog finishes every activity,
        // not only home.
        SystemSettingAtivity_ other = Robolectric.buildActivity(SystemSettingAtivity_.class).setup().get();
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pullAsksTheBandForTodayAndCloses() {
        HomeActivity_ home = home(true);
        // The reply is queued before the pull. Its bytes 0x8A, 0x0C read little-endian as 0x0C8A =
        // 3210, the step count checked at the end.
        band.answer(BLECommManagerUUID.RSC_MEASUREMENT_CHARACTERISTIC_UUID, 0, 0, 0, 0x8A, 0x0C, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        View scroll = home.findViewById(R.id.scrollview_container);
        // A drag from y=5 down to y=400 pulls the header into view and starts the request to the
        // band.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
        View header = ((ViewGroup) home.findViewById(R.id.inner_container)).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header stays visible until the band's reply has been handled, then hides, which
        // happens asynchronously.
        TestNet.until(() -> header.getVisibility() == View.GONE);
        assertEquals("3210", text(home, R.id.CurrentSteps));
    }
}
