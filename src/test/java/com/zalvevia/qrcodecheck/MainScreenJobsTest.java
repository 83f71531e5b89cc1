/*
 * Drives the main screens after login: QR check-ins with a simulated back camera and a set GPS
 * fix, the clock, the more menu and its screens, and logging out or exiting. recreated rebuilds a
 * screen and proves the old instance no longer ticks or receives a location, so later checks run
 * on the live one. Replies are read from the backend's recorded check-ins, the latest toast and
 * the last text-to-speech instance.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;

import com.zalvevia.qrcodecheck.main.AboutActivity;
import com.zalvevia.qrcodecheck.main.AdminLoginActivity;
import com.zalvevia.qrcodecheck.main.AdminMainActivity;
import com.zalvevia.qrcodecheck.main.AdminQueryActivity;
import com.zalvevia.qrcodecheck.main.FeedBackActivity;
import com.zalvevia.qrcodecheck.main.StaffLoginActivity;
import com.zalvevia.qrcodecheck.main.StaffMainActivity;
import com.zalvevia.qrcodecheck.main.StaffQueryActivity;
import com.zalvevia.qrcodecheck.util.DateUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenJobsTest extends JobTestBase {

    private static String spoken() {
        // Returns the text last spoken by the most recently created TextToSpeech.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }

    private static int spokenCount() {
        // Returns a count rather than the text, so a reply identical to the previous one can still
        // be detected.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size();
    }

    /**
     * Recreates a main screen, as a rotation does, then puts the device at a location: the old
     * screen's clock stops and only the new screen gets the fix.
     */
    private static <T extends Activity> T recreated(ActivityController<T> screen) throws Exception {
        T old = screen.get();
        screen.recreate();
        // The fix is set after recreation, so only the new screen can pick it up.
        locateAt(121.4737, 31.2304);
        // Advances the looper by 5 s so posted clock and location work runs.
        idle(5);
        // Real 2 s sleeps with looper idles between them are needed here. A clock still running on
        // the old screen would show a different second at the second read.
        Thread.sleep(2000);
        idle(0);
        String second = text(old, R.id.tv_current_second);
        Thread.sleep(2000);
        idle(0);
        assertEquals(second, text(old, R.id.tv_current_second));
        // work_x stays null on the old instance, which shows it never got a location.
        assertNull(ReflectionHelpers.getField(old, "work_x"));
        return screen.get();
    }

    private static void locateAt(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Sets the GPS provider's last known location in the shadow LocationManager.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Admin check-in: a badge's code checks its staff member in; a refusal shows and speaks; the clock runs. */
    @Test
    public void adminScanChecksTheBadgeIn() throws Exception {
        // Without a back camera, the admin main screen would show the no-device dialog instead.
        addBackCamera();
        click(filledAdminLogin(), R.id.login);
        AdminMainActivity main = recreated(nextScreen(AdminMainActivity.class));
        // The week label must match DateUtil's weekday for today.
        assertEquals(DateUtil.getWeek(Calendar.getInstance()), text(main, R.id.tv_current_week));
        String second = text(main, R.id.tv_current_second);
        waitFor("the clock to tick", () -> !second.equals(text(main, R.id.tv_current_second)));

        scan(main, "https://check.example/c?t=1&v=BADGE-0001");
        waitFor("the reply", () -> text(main, R.id.qrcode_result).startsWith("李明\n"));
        List<JSONObject> checkIns = BACKEND.checkIns();
        // The result is the name, a line break and the work_datetime of the last check-in the
        // backend recorded.
        assertEquals("李明\n" + checkIns.get(checkIns.size() - 1).getString("work_datetime"), text(main, R.id.qrcode_result));
        assertEquals("李明打卡成功", spoken());

        // Two seconds of looper time pass before each later scan.
        idle(2);
        // An unknown badge is refused with a toast, and the same words are spoken.
        scan(main, "https://check.example/c?t=1&v=BADGE-9999");
        waitForToast("无效的二维码");
        assertEquals("无效的二维码", spoken());

        // A one-character code, without the marker, is refused too, and scanning resumes after it.
        int replies = spokenCount();
        idle(2);
        scan(main, "7");
        // Waits for exactly one more spoken reply. Only its arrival is checked, not its text.
        waitFor("its refusal", () -> spokenCount() == replies + 1);
        idle(2);
        scan(main, "https://check.example/c?t=1&v=BADGE-0001");
        // Two replies past the count means the badge scan after the refusal was handled, and its
        // text must be the success message.
        waitFor("the next check-in", () -> spokenCount() == replies + 2);
        assertEquals("李明打卡成功", spoken());
    }

    /** Jobs 7 and 8: a workplace code checks the staff member in with the last location fix. */
    @Test
    public void staffScanChecksInWithTheLocation() throws Exception {
        addBackCamera();
        click(filledStaffLogin("样例物流", "13900000001"), R.id.login_staff);
        StaffMainActivity main = recreated(nextScreen(StaffMainActivity.class));
        // This is a workplace code, unlike the badge codes the admin test scans.
        scan(main, "https://check.example/c?t=3&v=WP-WH-01");
        waitFor("the reply", () -> text(main, R.id.qrcode_result).startsWith("赵强\n"));
        List<JSONObject> checkIns = BACKEND.checkIns();
        JSONObject record = checkIns.get(checkIns.size() - 1);
        assertEquals("赵强", record.getString("user_name"));
        // The coordinates must match exactly (delta 0) the ones recreated set, so the record
        // carries the new screen's fix.
        assertEquals(121.4737, record.getDouble("work_x"), 0);
        assertEquals(31.2304, record.getDouble("work_y"), 0);
        assertEquals("赵强打卡成功", spoken());
    }

    /** Admin check-in without a camera: a dialog, then the screen closes. */
    @Test
    public void noCameraClosesTheScreen() throws Exception {
        // No addBackCamera is called here, so the screen finds no camera.
        AdminMainActivity main = adminSignedIn();
        assertEquals("抱歉，没有找到可用设备", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** More menu: the more button toggles the popup, whose entries open query, feedback and about. */
    @Test
    public void moreMenuOpensQueryFeedbackAndAbout() throws Exception {
        Activity main = adminSignedIn();
        click(main, R.id.bt_main_more);
        // Two clicks on more first show and then hide the same popup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(main, R.id.bt_main_more);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        menu(main, R.id.more_menu_query_data);
        next(AdminQueryActivity.class);

        // A fresh staff login in the same test, where the query entry opens StaffQueryActivity
        // instead.
        main = staffSignedIn("示例科技", "13800000001");
        menu(main, R.id.more_menu_query_data);
        next(StaffQueryActivity.class);
        menu(main, R.id.more_menu_feedback);
        next(FeedBackActivity.class);
        menu(main, R.id.more_menu_about);
        next(AboutActivity.class);
    }

    /** About: shows the version; back closes it. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity main = adminSignedIn();
        menu(main, R.id.more_menu_about);
        AboutActivity about = next(AboutActivity.class);
        // V1.0 is the package's versionName, shown after the 版本:V prefix.
        assertEquals("版本:V1.0", text(about, R.id.tv_about_version));
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }

    /** Log out: a long press on "more" logs out to the role's login; back asks before exit. */
    @Test
    public void longPressLogsOutAndBackAsks() throws Exception {
        AdminMainActivity admin = adminSignedIn();
        // A long click on more, not a plain click, asks about logging out.
        admin.findViewById(R.id.bt_main_more).performLongClick();
        assertEquals("您确定要注销重新登录么?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming clears the stored user name and login type, then opens the role's login.
        assertNull(PreferencesUtil.getString("un"));
        assertNull(PreferencesUtil.getString("lt"));
        next(AdminLoginActivity.class);

        StaffMainActivity staff = staffSignedIn("示例科技", "13800000001");
        staff.findViewById(R.id.bt_main_more).performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // For staff, the stored password is cleared too.
        assertNull(PreferencesUtil.getString("pw"));
        next(StaffLoginActivity.class);

        staff = staffSignedIn("示例科技", "13800000001");
        // Back on a staff main screen asks before exiting, and confirming finishes the screen.
        staff.onBackPressed();
        assertEquals("确定退出二维码打卡系统?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(staff.isFinishing());
    }

    /** Log out: back on an admin's (login type 1) main screen offers to clear the login and exit. */
    @Test
    public void backOnAdminMainOffersToClearAndExit() throws Exception {
        click(filledRootLogin(), R.id.login);
        AdminMainActivity main = next(AdminMainActivity.class);
        main.onBackPressed();
        // For a login type 1 admin, back offers to log out and exit. Confirming clears the stored
        // user name and finishes the screen.
        assertEquals("您现在是管理员，是否注销后退出?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(PreferencesUtil.getString("un"));
        assertTrue(main.isFinishing());
    }
}
