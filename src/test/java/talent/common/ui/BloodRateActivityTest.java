/*
 * Tests for the heart-rate and blood-oxygen screen. One test runs a session fed by band
 * notifications on the HEART characteristic and checks the start and stop writes, the shown
 * values, the range alert, the chart series and axis, and the upload to the stub HealthyServer.
 * The other seeds today's sessions through the server's REST endpoints and checks how the screen
 * plots them. Every test starts its own server through a field initializer and stops it
 * afterwards, and post talks to that server for a fixed user both to seed data and to query it.
 */
package talent.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.HealthyServer;
import talent.common.TestNet;
import talent.common.app.CommomApplication;
import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import tanlent.common.simple.iverra.R;

/** A heart-rate/blood-oxygen session with the band, and today's history. */
@RunWith(RobolectricTestRunner.class)
public class BloodRateActivityTest {

    /**
     * The same characteristic is written to start and stop a session and then notifies the
     * readings.
     */
    static final UUID HEART = UUID.fromString("00001531-0000-1000-8000-00805f9b34fb");
    final HealthyServer server = TestNet.start();
    /**
     * Today as yyyyMMdd, which is the key the uploaded session is queried by.
     */
    final String today = CommomApplication.getSystemDataATime("yyyyMMdd");

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Posts a form body to server.restBase() + "user/" + path. The path carries its own trailing
     * "?", and the call returns the whole response body as UTF-8.
     */
    String post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.restBase() + "user/" + path).openConnection();
        c.setDoOutput(true);
        // The strMobile prefix makes every request refer to the same user.
        c.getOutputStream().write(("strMobile=MOMOM&" + body).getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Registers the service binder before the activity is built. Also sets the band field, which
     * stays null when not connected.
     */
    BloodRateActivity_ open(boolean connected) {
        BLEService_ service = TestBand.startService().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService_.class), service.onBind(null));
        band = connected ? TestBand.connect(service, true) : null;
        return Robolectric.buildActivity(BloodRateActivity_.class).setup().get();
    }

    TestBand band;

    static XYSeries series(BloodRateActivity a, String name) {
        return ReflectionHelpers.getField(a, name);
    }

    @Test
    public void sessionShowsChartsAlertsAndUploads() throws IOException {
        BloodRateActivity_ a = open(true);
        // The first click writes {1} and the second writes {0}, as the assertion below checks.
        a.testbutton.performClick();
        // Two readings arrive: 90/97, then 72/99. Only the later one stays on screen, and 90 falls
        // outside 60–85, which raises the toast.
        band.notify(HEART, 90, 97);
        band.notify(HEART, 72, 99);
        a.testbutton.performClick();
        assertArrayEquals(new byte[][] { { 1 }, { 0 } }, band.written(HEART).toArray(new byte[0][]));
        assertEquals("72 99", a.text_rate.getText() + " " + a.text_omi.getText());
        assertEquals("您的当前心率超过（60~85）范围，当前为:90", ShadowToast.getTextOfLatestToast());
        XYSeries heart = series(a, "heartSeries");
        // The series holds 72 at index 0 and 90 at index 1, which is not their arrival order.
        assertEquals("72.0 90.0", heart.getY(0) + " " + heart.getY(1));
        XYMultipleSeriesRenderer range = ReflectionHelpers.getField(a, "heartRenderer");
        assertEquals("62.0 100.0", range.getYAxisMin() + " " + range.getYAxisMax());
        // The upload runs asynchronously, so this polls. The stored plot keeps arrival order,
        // 90,72, and the averages are (90+72)/2 = 81 and (97+99)/2 = 98.
        TestNet.until(() -> {
            try {
                return post("GetUserHeartRateBloodOxInfoByDate?", "detectData=" + today)
                        .contains("{\"heartRate\":{\"plot\":\"90,72\",\"avg\":81},\"bloodOx\":{\"plot\":\"97,99\",\"avg\":98}}");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void todaysSessionsPlottedAsAveragesByTime() throws IOException {
        // Turns yyyyMMdd into "yyyy-MM-dd " with a trailing space so a time can be appended, for
        // example 20240501 becomes "2024-05-01 ".
        String day = today.replaceAll("(....)(..)(..)", "$1-$2-$3 ");
        // Two sessions posted out of time order. At 09:30 there are heart points 70,80 with
        // average 75 and blood 97. At 08:05 there is a single heart point 66 and an empty blood
        // plot.
        for (String[] s : new String[][] { { "09:30", "70,80", "75", "97" }, { "08:05", "66", "66", "" } }) {
            post("AppendUserHeartRateBloodOxInfo?", "detectTime=" + URLEncoder.encode(day + s[0], "UTF-8") + "&detectData="
                    + URLEncoder.encode("{\"heartRate\":{\"plot\":\"" + s[1] + "\",\"avg\":" + s[2] + "},\"bloodOx\":{\"plot\":\""
                            + s[3] + "\",\"avg\":97}}", "UTF-8"));
        }
        // With no band connected, the screen only loads today's history from the server, and it
        // does so asynchronously.
        BloodRateActivity_ a = open(false);
        TestNet.until(() -> series(a, "heartSeries").getItemCount() == 2);
        XYSeries heart = series(a, "heartSeries"), blood = series(a, "bloodSeries");
        // Heart averages appear in time order, 66 (08:05) then 75 (09:30). The blood series has
        // one point because the 08:05 session's blood plot is empty.
        assertEquals("66.0 75.0 1 97.0", heart.getY(0) + " " + heart.getY(1) + " " + blood.getItemCount() + " " + blood.getY(0));
        // Drawn: a point per session, the title and unit, and the time labels above the chart's bottom edge.
        View chart = ReflectionHelpers.getField(a, "heartChart");
        // Under LEGACY graphics the shadow canvas records every text and rectangle draw, which is
        // what the checks below read.
        Canvas drawn = new Canvas();
        chart.draw(drawn);
        ShadowCanvas canvas = shadowOf(drawn);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Keeps only text drawn above the view's bottom edge.
            if (canvas.getDrawnTextEvent(i).y < chart.getHeight()) {
                texts.add(canvas.getDrawnTextEvent(i).text);
            }
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Heart rate", "bpm", "08:05", "09:30")));
        assertEquals(2, canvas.getRectPaintHistoryCount());
    }
}
