/*
 * Robolectric tests of what the app does at start: the splash screen moves on after a delay, a
 * dialog offers network settings when no connection is active, and the role picker saves a role.
 * The "role" preference decides the first screen after the splash: none gives SelectRoleActivity,
 * "role_s" the staff login and "role_a" the admin login, and the role test checks that the picker
 * writes these same values.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.zalvevia.qrcodecheck.main.AdminLoginActivity;
import com.zalvevia.qrcodecheck.main.SelectRoleActivity;
import com.zalvevia.qrcodecheck.main.SplashActivity;
import com.zalvevia.qrcodecheck.main.StaffLoginActivity;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartJobsTest extends JobTestBase {

    /** Start: the version shows; 2 s later the update check finds nothing newer and the role decides. */
    @Test
    public void startOpensTheSavedRolesLogin() throws Exception {
        // setup() drives the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("版本:V1.0", text(splash, R.id.tv_splash_version));
        idle(1);
        // After one second nothing has been started yet, so the move happens between one and two
        // seconds.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        idle(1);
        next(SelectRoleActivity.class);

        // With a role saved, a new start skips the picker and opens that role's login.
        PreferencesUtil.setValue("role", "role_s");
        launch();
        next(StaffLoginActivity.class);
        PreferencesUtil.setValue("role", "role_a");
        launch();
        next(AdminLoginActivity.class);
    }

    /** Start without network: the dialog's "设置网络" opens the wireless settings. */
    @Test
    public void startWithoutNetworkOffersSettings() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash is made to see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A splash that the user leaves within the 2 s shows nothing more.
        Robolectric.buildActivity(SplashActivity.class).setup().get().finish();
        // Idling past the two seconds shows that a finished splash does not raise the dialog.
        idle(2);
        assertNull(dialog());
        SplashActivity splash = launch();
        assertEquals("貌似网络开小差了...", message(dialog()));
        // The negative button is the one that opens the wireless settings and closes the splash.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextIntent().getAction());
        assertTrue(splash.isFinishing());
    }

    /** Role select: each role button saves the role and opens its login. */
    @Test
    public void roleSelectOpensEachLogin() throws Exception {
        launch();
        click(next(SelectRoleActivity.class), R.id.btn_iamadmin);
        next(AdminLoginActivity.class);
        assertEquals("role_a", PreferencesUtil.getString("role"));
        // Clearing the role makes the next start show the picker again.
        PreferencesUtil.setValue("role", null);
        launch();
        click(next(SelectRoleActivity.class), R.id.btn_iamstaff);
        next(StaffLoginActivity.class);
        assertEquals("role_s", PreferencesUtil.getString("role"));
    }
}
