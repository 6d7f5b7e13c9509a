/*
 * Robolectric tests for the device screen, the reminder screen and the band's alarms. They run
 * against one BLEService taken from TestBand, whose binder is registered with the shadow
 * application, so every activity that binds the service reaches that same instance.
 * TestBand.connect links a band to it, answer supplies a characteristic's bytes, and written
 * returns what the app sent to a characteristic. After each click the main looper is idled so
 * posted UI updates run before anything is asserted.
 */
package talent.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talent.common.ble.imp.BLECommManagerUUID.CLOCK_ALARM_1_4_CHARACTERISTIC_UUID;
import static talent.common.ble.imp.BLECommManagerUUID.PERSONAL_INFORMATION_UUID;
import static talent.common.ui.ScreensTest.next;
import static talent.common.ui.ScreensTest.open;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import tanlent.common.simple.iverra.R;

/** The device screen, the reminder screen's app list and the band's alarms: the screens that reach the band through the service's binder. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {

    Context app = RuntimeEnvironment.getApplication();
    BLEService service;

    /**
     * The binder must be registered before any activity is built, because the screens bind the
     * service as they are created.
     */
    @Before
    public void start() {
        service = TestBand.startService().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService_.class), service.onBind(null));
    }

    /**
     * Runs every task queued on the main looper, so broadcasts and posted view updates are applied
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceScreenScansConnectsShowsStateAndOpensScreens() {
        BLEActivity ble = open(BLEActivity_.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Delivers one scan result to the single LE scan callback the screen registered, with RSSI
        // -40 and an empty record, so the device list gets exactly one row.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(TestBand.ADDRESS), -40, new byte[0]);
        idle();
        assertEquals(1, ble.devicelist.getCount());
        shadowOf(ble.devicelist).performItemClick(0);
        TestBand band = TestBand.connect(service, false);
        assertEquals("Connected", ble.text_state.getText().toString());
        assertEquals("80%", ble.text_battery.getText().toString());

        // The band answers the profile read before the buttons are clicked. The second byte, 33,
        // is what the profile editor later receives as EXTRA_AGE.
        band.answer(PERSONAL_INFORMATION_UUID, 0, 33, 65, 168, 55, 45);
        for (int id : new int[] { R.id.personinfo, R.id.settag, R.id.remind, R.id.systemsetting }) {
            ble.findViewById(id).performClick();
        }
        idle();
        // Latest first: the profile editor opened once the band answered.
        assertEquals(33, next(ble, SettingTag_.class).getIntExtra(BLEService.EXTRA_AGE, 0));
        // Each next call pops intents until one matches and drops the ones it skips, so these
        // checks must run in this order.
        next(ble, SystemSettingAtivity_.class);
        next(ble, RemindActivity_.class);
        next(ble, PersonalInformation_.class);

        ble.findViewById(R.id.disconnect).performClick();
        idle();
        // The flag is static on BLEService and is set by the disconnect button.
        assertTrue(BLEService.UserDisconnectedFlag);
        assertEquals("Not connected", ble.text_state.getText().toString());
        assertEquals("--", ble.text_battery.getText().toString());
    }

    @Test
    public void remindAppTipOpensTheAppList() {
        RemindActivity remind = open(RemindActivity_.class);
        remind.apptip.performClick();
        next(remind, AppActivity_.class);
    }

    @Test
    public void bandAlarmsAreShownChangedAndWrittenBack() {
        TestBand band = TestBand.connect(service, false);
        // The alarm block is four triplets of on flag, hour and minute: 1,7,30 is 07:30 on and
        // 0,8,0 is 08:00 off, with the last two triplets empty.
        band.answer(CLOCK_ALARM_1_4_CHARACTERISTIC_UUID, 1, 7, 30, 0, 8, 0, 0, 0, 0, 0, 0, 0);
        RemindActivity remind = open(RemindActivity_.class);
        idle();
        remind.time.performClick();
        idle();
        ShadowAlertDialog alarms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("07:30  On", alarms.getItems()[0].toString());
        assertEquals("08:00  Off", alarms.getItems()[1].toString());
        // Clicking the second row opens a time picker for that alarm, which becomes the latest
        // dialog.
        alarms.clickOnItem(1);
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(9, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<byte[]> written = band.written(CLOCK_ALARM_1_4_CHARACTERISTIC_UUID);
        // Only the last write is checked: the second triplet becomes 1,9,15 (on at 09:15) while
        // the first stays 1,7,30.
        assertArrayEquals(new byte[] { 1, 7, 30, 1, 9, 15, 0, 0, 0, 0, 0, 0 }, written.get(written.size() - 1));
    }
}
