/*
 * Drives login failures from the admin login screen and checks each dialog's text and what its
 * buttons do. One test removes the active network. The other points the login URL first at a
 * closed port, then at a server that answers 303. API.LOGIN_URL is a shared static, so it is saved
 * when the test object is built and restored after each test.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.main.AdminLoginActivity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FailureJobTest extends JobTestBase {

    private final String loginUrl = API.LOGIN_URL;

    @After
    public void pointBackAtTheBackend() {
        API.LOGIN_URL = loginUrl;
    }

    /** Failures without network: the request shows the network dialog, whose buttons open settings or exit. */
    @Test
    public void requestWithoutNetworkShowsTheNetworkDialog() throws Exception {
        AdminLoginActivity login = filledAdminLogin();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what NetUtil.isNetworkAvailable reads as no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(login, R.id.login);
        assertEquals("貌似网络出现故障了...", message(dialog()));
        // The negative button opens the wireless settings. A second login click brings the dialog
        // back so its positive button can be pressed, and that finishes the screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextIntent().getAction());
        click(login, R.id.login);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    /** Failures: a failed request shows HandleException's tip; only a session timeout ends the app on OK. */
    @Test
    public void failedRequestShowsTheTipAndSessionTimeoutEndsTheApp() throws Exception {
        AdminLoginActivity login = filledAdminLogin();
        // Port 0 asks for a free port. The socket is closed right after the URL is built, so
        // nothing listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            API.LOGIN_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/user/login.json";
        }
        click(login, R.id.login);
        // The request runs off the main thread, so the tip is awaited rather than checked at once.
        waitFor("the tip", () -> dialog() != null && dialog().isShowing());
        assertEquals("网络故障,请稍后重试。", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());

        // An expired session is sent on elsewhere without a location, which the HTTP client refuses.
        HttpServer expired = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        expired.createContext("/", exchange -> {
            // The response is a 303 with no Location header, and -1 means there is no body.
            exchange.sendResponseHeaders(303, -1);
            exchange.close();
        });
        expired.start();
        try {
            API.LOGIN_URL = "http://127.0.0.1:" + expired.getAddress().getPort() + "/user/login.json";
            click(login, R.id.login);
            waitFor("the session tip", () -> dialog().isShowing());
            assertEquals("会话超时,请重新登录。", message(dialog()));
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(login.isFinishing());
        } finally {
            // stop(0) closes the server without waiting for exchanges to finish.
            expired.stop(0);
        }
    }
}
