/*
 * Robolectric tests of the update check made at start, each run against its own BackendServer
 * whose release is written into a temporary folder. The qrcodecheck.update_host system property
 * steers the check: serveRelease points it at the new server, and the @After hook points it back
 * at the shared BACKEND and stops the extra server. The tests cover a download that must match
 * byte for byte, declining an optional update and a forced one, and a check that cannot connect.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.zalvevia.qrcodecheck.main.SelectRoleActivity;
import com.zalvevia.qrcodecheck.main.SplashActivity;

import backend.BackendServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateJobTest extends JobTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer updates;

    /**
     * System properties outlive a test, so they are reset after each one; updates stays null when
     * a test never called serveRelease.
     */
    @After
    public void pointBackAtTheBackend() {
        System.setProperty("qrcodecheck.update_host", host(BACKEND));
        if (updates != null) {
            updates.stop();
        }
    }

    /** An update server whose release 2 of the app, new.apk, is newer than the manifest's 1. */
    private byte[] serveRelease(boolean force) throws Exception {
        byte[] apk = new byte[200000];
        // A fixed seed gives the same 200000 bytes on every run, and random content makes it very
        // unlikely that a cut-short or altered download could still match.
        new Random(7).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "new.apk").toPath(), apk);
        File data = new File(folder.getRoot(), "data.json");
        // The release is only offered when "app" matches what the app asks for and version_code 2
        // is above the version it sends; force goes into the JSON as true or false.
        Files.write(data.toPath(), ("{\"tenants\": [], \"users\": [], \"release\": {\"app\": \"ework_qrcode\","
                + " \"version_code\": 2, \"apk\": \"new.apk\", \"force_update\": " + force + "}}").getBytes("UTF-8"));
        updates = startBackend(data);
        System.setProperty("qrcodecheck.update_host", host(updates));
        // The bytes are returned so the caller can compare them with the saved file.
        return apk;
    }

    /** Update: downloads the release byte for byte into the save path and opens the installer. */
    @Test
    public void updateDownloadsAndInstallsTheNewRelease() throws Exception {
        byte[] apk = serveRelease(false);
        launch();
        waitFor("the notice", () -> dialog() != null);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent install = nextIntent();
        // This is the path where the test expects the download to be saved, and the installer
        // intent must point at it.
        File saved = new File(Environment.getExternalStorageDirectory() + "/examplevendor/qrcode/update/二维码打卡.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** Update: declining an optional update goes on to login; declining a forced one ends the app. */
    @Test
    public void decliningGoesOnUnlessForced() throws Exception {
        serveRelease(false);
        launch();
        waitFor("the notice", () -> dialog() != null);
        press(AlertDialog.BUTTON_NEGATIVE);
        next(SelectRoleActivity.class);

        // serveRelease overwrites updates, so the first server is stopped here; otherwise the
        // @After hook would only stop the second one.
        updates.stop();
        serveRelease(true);
        SplashActivity splash = launch();
        waitFor("the forced notice", () -> dialog().isShowing());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    /** Update: a failed update check shows HandleException's tip, then the splash closes. */
    @Test
    public void failedCheckShowsTheTipAndCloses() throws Exception {
        int closedPort;
        // A port that was just bound and closed refuses connections, so the check fails at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("qrcodecheck.update_host", "http://127.0.0.1:" + closedPort);
        SplashActivity splash = launch();
        waitFor("the tip", () -> dialog() != null);
        assertEquals("网络故障,请稍后重试。", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }
}
