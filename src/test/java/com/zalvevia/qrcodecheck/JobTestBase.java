package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvevia.qrcodecheck.main.AdminLoginActivity;
import com.zalvevia.qrcodecheck.main.AdminMainActivity;
import com.zalvevia.qrcodecheck.main.SplashActivity;
import com.zalvevia.qrcodecheck.main.StaffLoginActivity;
import com.zalvevia.qrcodecheck.main.StaffMainActivity;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the jobs from the app's start against the stand-in backend, which API reaches through the
 * system properties set here before any screen loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final BackendServer BACKEND = startBackend(new File("stubs/backend/data.json"));

    static {
        System.setProperty("qrcodecheck.base_url", BACKEND.url());
        System.setProperty("qrcodecheck.update_host", host(BACKEND));
    }

    protected static BackendServer startBackend(File dataFile) {
        try {
            return new BackendServer(0, dataFile);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String host(BackendServer backend) {
        return backend.url().substring(0, backend.url().length() - 1);
    }

    /** Runs the main looper until the condition holds, while replies come in on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen that the app opened, started the way Android would start it. */
    protected static <T extends Activity> T next(Class<T> screen) throws Exception {
        return nextScreen(screen).get();
    }

    protected static <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) throws Exception {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static Intent nextIntent() throws Exception {
        waitFor("a screen to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The launcher's start: the splash, and its 2 s wait. */
    protected static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2);
        return splash;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through the looper. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The admin login, opened from the start, filled in for a department admin of the first tenant. */
    protected static AdminLoginActivity filledAdminLogin() throws Exception {
        PreferencesUtil.setValue("role", "role_a");
        launch();
        AdminLoginActivity login = next(AdminLoginActivity.class);
        type(login, R.id.et_enterprise_name, "示例科技");
        type(login, R.id.et_username, "manager");
        type(login, R.id.et_password, "manager123");
        return login;
    }

    /** The same login switched to login type 1 and filled in for the data file's admin. */
    protected static AdminLoginActivity filledRootLogin() throws Exception {
        AdminLoginActivity login = filledAdminLogin();
        click(login, R.id.admin);
        type(login, R.id.et_username, "root");
        type(login, R.id.et_password, "root123");
        return login;
    }

    /** The admin login's way in: a department admin on the admin main screen. */
    protected static AdminMainActivity adminSignedIn() throws Exception {
        click(filledAdminLogin(), R.id.login);
        return next(AdminMainActivity.class);
    }

    /** The staff login, opened from the start, filled in for a staff member of the data file. */
    protected static StaffLoginActivity filledStaffLogin(String tenant, String mobile) throws Exception {
        PreferencesUtil.setValue("role", "role_s");
        launch();
        StaffLoginActivity login = next(StaffLoginActivity.class);
        type(login, R.id.et_enterprise_name_staff, tenant);
        type(login, R.id.et_mobile_staff, mobile);
        type(login, R.id.et_password_staff, "staff123");
        return login;
    }

    /** The staff login's way in: the staff main screen. */
    protected static StaffMainActivity staffSignedIn(String tenant, String mobile) throws Exception {
        click(filledStaffLogin(tenant, mobile), R.id.login_staff);
        return next(StaffMainActivity.class);
    }

    protected static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The camera delivers a preview frame (NV21) whose luminance holds a QR code of the text. */
    protected static void scan(Activity main, String text) throws Exception {
        QRCodeReaderView view = (QRCodeReaderView) main.findViewById(R.id.qrdecoderview);
        Camera camera = ReflectionHelpers.getField(view.getCameraManager(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the more menu's popup and picks an entry. */
    protected static void menu(Activity main, int entry) {
        click(main, R.id.bt_main_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }
}
