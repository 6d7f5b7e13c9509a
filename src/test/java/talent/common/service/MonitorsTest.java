package talent.common.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import talent.common.ble.imp.BLEService_;
import talent.common.tools.MyPrefs_;
import talent.common.ui.RemindActivity_;
import tanlent.common.simple.iverra.R;

/** Jobs 18, 24, 25 and 26 (first half): the call, SMS and notification monitors and their switches. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    Application app = RuntimeEnvironment.getApplication();
    MyPrefs_ prefs = new MyPrefs_(app);

    @Test
    public void remindSwitchesStartAndStopTheMonitors() {
        ShadowApplication shadow = shadowOf(app);
        shadow.declareComponentUnbindable(new ComponentName(app, BLEService_.class));
        RemindActivity_ remind = Robolectric.buildActivity(RemindActivity_.class).setup().get();
        assertEquals(MessageService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(Myservice.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        remind.findViewById(R.id.pushnotification).performClick();
        assertEquals("FALSE", prefs.callpush().get());
        assertEquals(Myservice.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals("Call alerts off", ShadowToast.getTextOfLatestToast());

        remind.findViewById(R.id.language_imageView).performClick();
        assertEquals("FALSE", prefs.messagepush().get());
        assertEquals(MessageService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals("SMS alerts off", ShadowToast.getTextOfLatestToast());

        remind.findViewById(R.id.pushnotification).performClick();
        assertEquals("TRUE", prefs.callpush().get());
        assertEquals(Myservice.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals("Call alerts on", ShadowToast.getTextOfLatestToast());
    }
}
