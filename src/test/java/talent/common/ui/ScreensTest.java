/*
 * Tests for the screens and the links between them with no band present. The BLE service is
 * declared unbindable, so screens that try to bind it get nothing. The tests cover registering and
 * logging in against the stub HealthyServer, the history list, sharing a screenshot, the profile
 * screens, the filtered app list and the background choice. open and next are static so
 * BandScreensTest can reuse them, and what the screens save is read back through MyPrefs_ and the
 * "config" preferences.
 */
package talent.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.HealthyServer;
import talent.common.TestNet;
import talent.common.control.utils.AppInfo;
import talent.common.ble.imp.BLEService_;
import talent.common.greendao.SportData;
import talent.common.greendao.utils.DBHelper;
import talent.common.tools.MyPrefs_;
import tanlent.common.simple.iverra.R;

/** The screens and the joins between them, with no band. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreensTest {

    Context app = RuntimeEnvironment.getApplication();
    MyPrefs_ prefs = new MyPrefs_(app);
    /**
     * The profile screens keep mynike, myage, mysex, remind and mubiao in this file.
     */
    SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);

    HealthyServer server;

    @Before
    public void start() {
        server = TestNet.start();
        // Binding is declared to fail, so these screens run with no service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, BLEService_.class));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    // The next started intent for this screen (class name) or action, skipping others.
    static Intent next(Activity from, String to) {
        // Each getNextStartedActivity call removes that intent, so intents skipped here are gone
        // for later calls. The loop throws once the queue is empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // && binds tighter than ||: an intent matches either by action, or by a non-null
            // component with that class name. The null check covers action-only intents such as
            // the chooser.
            if (to.equals(i.getAction()) || i.getComponent() != null && to.equals(i.getComponent().getClassName()))
                return i;
        }
        throw new AssertionError(to + " not started");
    }

    static Intent next(Activity from, Class<?> to) {
        return next(from, to.getName());
    }

    /**
     * Fills in the form and clicks login. The result arrives asynchronously, so callers poll.
     */
    MoveLogin login(String phone, String password) {
        MoveLogin login = open(MoveLogin_.class);
        login.loginphone.setText(phone);
        login.loginpassword.setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void loginGateLogsInAgainstTheServer() {
        RegisterActivity register = open(RegisterActivity_.class);
        register.regusername.setText("13800000002");
        register.reguserpasswprd.setText("secret1");
        register.reguserpasswprd2.setText("secret1");
        // A successful registration finishes the screen and opens the profile editor.
        register.regBtn.performClick();
        TestNet.until(register::isFinishing);
        next(register, SettingTag_.class);
        // Clearing the flag makes home redirect to the login screen.
        prefs.login().remove();
        next(open(HomeActivity_.class), MoveLogin_.class);

        MoveLogin wrong = login("13800000002", "secret2");
        TestNet.until(() -> wrong.loginpassword.getError() != null);
        // A wrong password shows this error on the password field and leaves the login flag at
        // FALSE.
        assertEquals("Wrong phone or password", wrong.loginpassword.getError().toString());
        assertEquals("FALSE", prefs.login().get());

        MoveLogin right = login("13800000002", "secret1");
        TestNet.until(right::isFinishing);
        assertEquals("TRUE", prefs.login().get());
        assertEquals("13800000002", prefs.loginPhone().get());
        // The saved password contains "$" and does not contain the typed text, so it is not stored
        // as typed.
        assertTrue(prefs.loginpassword().get().contains("$") && !prefs.loginpassword().get().contains("secret1"));
        next(right, HomeActivity_.class);

        // The earlier login screen still works for reaching the register link.
        wrong.findViewById(R.id.registerLink).performClick();
        next(wrong, RegisterActivity_.class);
    }

    /**
     * Builds a day row with a steptag of 5000. The test supplies only the date and the steps.
     */
    SportData day(String time, String steps) {
        SportData data = new SportData();
        data.setTime(time);
        data.setSteps(steps);
        data.setDistance("1");
        data.setCalorie("2");
        data.setSporttime("0");
        data.setDeeptime("0");
        data.setLighttime("0");
        data.setResettime("0");
        data.setSteptag("5000");
        return data;
    }

    @Test
    public void leftPanelOpensHistoryOfStoredDaysNewestFirst() {
        prefs.login().put("TRUE");
        DBHelper.getInstance(app).AddOrUpdateSportData(day("2024-05-01", "300"));
        DBHelper.getInstance(app).AddOrUpdateSportData(day("2024-05-02", "4000"));
        HomeActivity home = open(HomeActivity_.class);
        home.left.performClick();
        HisActivity his = Robolectric.buildActivity(HisActivity_.class, next(home, HisActivity_.class)).setup().get();
        assertEquals(2, his.hislist.getCount());
        // The history is newest first, so row 0 is 2024-05-02, formatted with its steps, distance
        // and calories.
        assertEquals("2024-05-02: 4000 steps, distance 1, calories 2", his.hislist.getItemAtPosition(0));
    }

    @Test
    public void shareCapturesTheScreenIntoTheChooser() {
        prefs.login().put("TRUE");
        File shot = new File(Environment.getExternalStorageDirectory(), "share.png");
        HomeActivity home = open(HomeActivity_.class);
        home.share.performClick();
        // The click writes the screenshot to share.png in external storage before sending the
        // chooser.
        assertTrue(shot.length() > 0);
        // The chooser wraps the send intent, whose stream extra is the file's URI.
        Intent send = next(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void personalInformationShowsProfileEditsAndLogsOut() {
        prefs.login().put("TRUE");
        // commit writes synchronously, so the screen reads these values as it is created.
        config.edit().putString("mynike", "Ann").putString("myage", "31").putString("mysex", "女").putInt("remind", 30).commit();
        PersonalInformation info = open(PersonalInformation_.class);
        assertEquals("Ann", info.peopleCenterNicknameTv.getText().toString());
        assertEquals("31", info.myage.getText().toString());
        info.image_edit.performClick();
        SettingTag tag = Robolectric.buildActivity(SettingTag_.class, next(info, SettingTag_.class)).setup().get();
        // Saving without touching the pickers leaves mysex and remind as they were.
        tag.editfinish.performClick();
        assertEquals("女", config.getString("mysex", ""));
        assertEquals(30, config.getInt("remind", 0));
        info.logoutLayout.performClick();
        // Logging out removes the login key and opens the login screen.
        assertFalse(prefs.login().exists());
        next(info, MoveLogin_.class);
    }

    @Test
    public void profileDoneSavesPickersAndSexAndBroadcasts() {
        // An array gives the anonymous receiver somewhere to put the intent it receives.
        Intent[] sent = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent;
            }
        }, new IntentFilter("gamestool.rsc.ACTION_PERAONALINFO"));
        SettingTag tag = open(SettingTag_.class);
        // Simulates picker changes: age from 25 to 40 and goal from 5000 to 9000.
        shadowOf(tag.np1).getOnValueChangeListener().onValueChange(tag.np1, 25, 40);
        shadowOf(tag.np4).getOnValueChangeListener().onValueChange(tag.np4, 5000, 9000);
        tag.woman.performClick();
        tag.editfinish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", config.getString("myage", ""));
        assertEquals(9000, config.getInt("mubiao", 0));
        assertEquals("女", config.getString("mysex", ""));
        assertEquals("9000", prefs.goal().get());
        // Choosing woman stores "女" and broadcasts a sex of 0, alongside age 40.
        assertEquals(0, sent[0].getIntExtra("gamestool.rsc.EXTRA_SEX", -1));
        assertEquals(40, sent[0].getIntExtra("gamestool.rsc.EXTRA_AGE", -1));
    }

    /**
     * Registers a fake package with the given flags and a label of its own name.
     */
    void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = new SpannableString(name);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appListEditModeListsUserAppsAndSavesTicks() {
        install("com.example.chat", 0);
        // Apps carrying the system flag are left out of the list.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        AppActivity apps = open(AppActivity_.class);
        apps.findViewById(R.id.layout_edit).performClick();
        // The list fills after a delay, so three seconds of looper time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < apps.list.getCount(); i++) {
            listed.add(((AppInfo) apps.list.getItemAtPosition(i)).getPkgName());
        }
        assertFalse(listed.contains("com.example.system"));
        int row = listed.indexOf("com.example.chat");
        // The row's view is built once and clicked. Passing it back as convertView then shows that
        // the tick was kept.
        View view = apps.list.getAdapter().getView(row, null, apps.list);
        view.findViewById(R.id.openapp).performClick();
        assertTrue(((CheckBox) apps.list.getAdapter().getView(row, view, apps.list).findViewById(R.id.openapp)).isChecked());
        // Leaving edit mode saves the ticked packages as a JSON array.
        apps.findViewById(R.id.layout_edit).performClick();
        assertEquals("[\"com.example.chat\"]", prefs.filterApp().get());
    }

    @Test
    public void chosenBackgroundIsStoredAndFollowed() {
        SystemSettingAtivity settings = open(SystemSettingAtivity_.class);
        settings.findViewById(R.id.titlell).performClick();
        BackgroundActivity choice = Robolectric.buildActivity(BackgroundActivity_.class,
                next(settings, BackgroundActivity_.class)).setup().get();
        choice.findViewById(R.id.style3).performClick();
        assertTrue(choice.isFinishing());
        // Choosing style3 stores 3, and the settings screen closes the chooser.
        assertEquals(3, (int) prefs.backgroundcolor().get());
        SystemSettingAtivity after = open(SystemSettingAtivity_.class);
        // A freshly opened settings screen paints its title with the colour for the stored style.
        assertEquals(0xFF841005, ((ColorDrawable) after.title.getBackground()).getColor());
    }
}
