/*
 * Drives the app's registration screen, home screen and POST helper under Robolectric against the
 * HealthyServer that TestNet.start returns before each test and stop() shuts after it. Each test
 * acts through the UI, a local broadcast or a direct call, then polls with TestNet.until for the
 * asynchronous outcome before asserting. register() submits a fresh RegisterActivity on each call;
 * home() stores a logged-in state and wires the band service binding before HomeActivity is built.
 */
package talent.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HealthyServer;
import talent.common.TestNet;
import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import talent.common.httpRequest.VolleyStringRequest;
import talent.common.httpRequest.VolleyStringRequestInterface;
import talent.common.tools.MyPrefs_;
import tanlent.common.simple.iverra.R;

/** Registration, sport upload, version check and weather against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * The register cases, the login phone that home() stores and the key of the upload test's
     * sport data all use this number.
     */
    static final String PHONE = "13800000001";
    HealthyServer server;
    MyPrefs_ prefs;

    @Before
    public void start() {
        server = TestNet.start();
        prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    RegisterActivity register(String phone, String pw, String pw2) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        a.regusername.setText(phone);
        a.reguserpasswprd.setText(pw);
        a.reguserpasswprd2.setText(pw2);
        a.regBtn.performClick();
        return a;
    }

    HomeActivity home() {
        // Written before the activity is built, so the logged-in state and the phone are already
        // in the preferences when HomeActivity starts.
        prefs.edit().login().put("TRUE").loginPhone().put(PHONE).apply();
        // Robolectric hands this component and the binder of a TestBand-started service to the
        // connection of any bindService call for BLEService_.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService_.class),
                TestBand.startService().get().onBind(null));
        return Robolectric.buildActivity(HomeActivity_.class).setup().get();
    }

    @Test
    public void registerChecksFieldsStoresLoginAndShowsRefusal() {
        // With all fields empty, the error lands on the phone field. Each call builds a new
        // activity, so errors don't carry over from one case to the next.
        RegisterActivity a = register("", "", "");
        assertEquals(a.getString(R.string.loginPhoneTypeHintError), a.regusername.getError().toString());
        a = register(PHONE, "bad pw", "bad pw");
        assertEquals(a.getString(R.string.registerPasswordHintError), a.reguserpasswprd.getError().toString());
        a = register(PHONE, "secret1", "secret2");
        assertEquals(a.getString(R.string.registerPasswordnoequalsHintError), a.reguserpasswprd2.getError().toString());

        RegisterActivity ok = register(PHONE, "secret1", "secret1");
        // The server answers asynchronously; success shows as the activity finishing, after which
        // the login flag and the phone must be stored.
        TestNet.until(ok::isFinishing);
        assertEquals(Arrays.asList("TRUE", PHONE), Arrays.asList(prefs.login().get(), prefs.loginPhone().get()));
        assertEquals(SettingTag_.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());

        // The same phone again on the same server: the server's refusal text appears on the
        // confirm field and the activity stays open, so this must follow the successful
        // registration.
        RegisterActivity refused = register(PHONE, "secret2", "secret2");
        TestNet.until(() -> refused.reguserpasswprd2.getError() != null);
        assertEquals("This phone is already registered", refused.reguserpasswprd2.getError().toString());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void registerWithNoAnswerOrAPageShowsNetworkError() throws IOException {
        // Port 0 lets the system pick a free port; the page answers every path with 200 and the
        // 6-byte body "<html>", which is not JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("<html>".getBytes());
            ex.close();
        });
        page.start();
        // Two failing bases: port 1, expected to refuse the connection, and the HTML page; both
        // must end in the same toast.
        for (String base : new String[] { "http://127.0.0.1:1/", "http://127.0.0.1:" + page.getAddress().getPort() + "/" }) {
            System.setProperty("healthy.server", base);
            // Counted before submitting, so the wait needs a new toast and not one left from the
            // first pass.
            int toasts = ShadowToast.shownToastCount();
            RegisterActivity a = register(PHONE, "secret1", "secret1");
            TestNet.until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Network ERROR", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        page.stop(0);
    }

    @Test
    public void liveMeasurementIsUploadedUnderLoginPhone() {
        HomeActivity a = home();
        // The 1234 strides broadcast as a live measurement must reach the server as "steps":1234
        // under today's yyyyMMdd key.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("gamestool.rsc.BROADCAST_RSC_MEASUREMENT")
                .putExtra("gamestool.rsc.EXTRA_STRIDES", 1234));
        String today = HomeActivity.getSystemDataATime("yyyyMMdd");
        TestNet.until(() -> server.sport(PHONE).containsKey(today));
        assertTrue(server.sport(PHONE).get(today).contains("\"steps\":1234"));
    }

    @Test
    public void newerVersionConfirmOpensItsUrl() {
        HomeActivity a = home();
        // Pressing the version dialog's positive button must start an ACTION_VIEW for this URL,
        // which matches HealthyServer's default software URL.
        TestNet.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestNet.until(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction())
                    && "http://127.0.0.1/app.apk".equals(i.getDataString());
        });
    }

    @Test
    public void weatherOfLocatedCityIsShownAndStored() {
        HomeActivity a = home();
        // Waits for the high ~ low of the located city; the prefs then hold current 12, high 15
        // and low 3.
        TestNet.until(() -> "15 ~ 3℃".equals(a.tempreture.getText().toString()));
        assertEquals("晴", a.weatherText.getText().toString());
        assertEquals(Arrays.asList(12, 15, 3),
                Arrays.asList(prefs.currentTemp().get(), prefs.highTemp().get(), prefs.lowTemp().get()));
    }

    @Test
    public void requestPostFailureReachesOnMyError() {
        List<Object> got = new ArrayList<>();
        // Port 1 is expected to refuse the connection, so onMyError should fire; both callbacks
        // record into got, so a success would show up as a String.
        VolleyStringRequest.RequestPost(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "t",
                Collections.singletonMap("strMobile", PHONE),
                new VolleyStringRequestInterface(RuntimeEnvironment.getApplication()) {
                    public void onMySuccess(String response) {
                        got.add(response);
                    }

                    public void onMyError(VolleyError error) {
                        got.add(error);
                    }
                });
        TestNet.until(() -> !got.isEmpty());
        assertTrue(got.get(0) instanceof VolleyError);
    }
}
