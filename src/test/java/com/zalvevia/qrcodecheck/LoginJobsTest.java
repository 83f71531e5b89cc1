/*
 * Checks both logins end to end against the backend. Each test leaves a field wrong, checks the
 * refusal and then logs in. It then launches again and expects the stored login to open the main
 * screen without a click.
 */
package com.zalvevia.qrcodecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalvevia.qrcodecheck.main.AdminLoginActivity;
import com.zalvevia.qrcodecheck.main.AdminMainActivity;
import com.zalvevia.qrcodecheck.main.StaffLoginActivity;
import com.zalvevia.qrcodecheck.main.StaffMainActivity;
import com.zalvevia.qrcodecheck.util.DesUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends JobTestBase {

    /** Admin login: empty field, refusal, success with the login stored encrypted, then login by itself. */
    @Test
    public void departmentAdminLogsInAndNextStartLogsInByItself() throws Exception {
        AdminLoginActivity login = filledAdminLogin();
        // An empty field is caught on the screen itself, so its toast is there at once. A wrong
        // password needs the server's answer, so that toast is awaited.
        type(login, R.id.et_password, "");
        click(login, R.id.login);
        assertEquals("以上信息均不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "manager1234");
        click(login, R.id.login);
        waitForToast("单位、用户名、密码或登录类型有误");
        type(login, R.id.et_password, "manager123");
        click(login, R.id.login);
        next(AdminMainActivity.class);
        // The stored user name must not be plain text, and decrypting it with the key given here
        // must return the typed name.
        assertNotEquals("manager", PreferencesUtil.getString("un"));
        assertEquals("manager", DesUtil.decrypt(PreferencesUtil.getString("un"), "DES_KEY_PLACEHOLDER"));

        // A second launch reads the stored role and login, refills the enterprise field and goes
        // on to the main screen by itself.
        launch();
        login = next(AdminLoginActivity.class);
        assertEquals("示例科技", text(login, R.id.et_enterprise_name));
        next(AdminMainActivity.class);
    }

    /** Admin login, login type 1: an admin needs no enterprise, and the stored type comes back with it. */
    @Test
    public void adminLogsInWithoutEnterprise() throws Exception {
        AdminLoginActivity login = filledRootLogin();
        type(login, R.id.et_password, "manager123");
        click(login, R.id.login);
        waitForToast("单位、用户名、密码或登录类型有误");
        type(login, R.id.et_password, "root123");
        click(login, R.id.login);
        next(AdminMainActivity.class);
        // Clearing the static flag first means the last assertion can only pass if the automatic
        // login restores it from the stored login type.
        QRApp.isAdmin = false; // as in a new process

        launch();
        next(AdminLoginActivity.class);
        next(AdminMainActivity.class);
        assertTrue(QRApp.isAdmin);
    }

    /** Staff login: the same rules, and it opens the staff main screen. */
    @Test
    public void staffLogsInAndNextStartLogsInByItself() throws Exception {
        // An empty tenant trips the empty-field check. 样例物流 is a tenant that refuses this mobile,
        // and 示例科技 accepts it.
        StaffLoginActivity login = filledStaffLogin("", "13800000001");
        click(login, R.id.login_staff);
        assertEquals("以上信息均不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_enterprise_name_staff, "样例物流");
        click(login, R.id.login_staff);
        waitForToast("单位、用户名、密码或登录类型有误");
        type(login, R.id.et_enterprise_name_staff, "示例科技");
        click(login, R.id.login_staff);
        next(StaffMainActivity.class);
        assertEquals("13800000001", DesUtil.decrypt(PreferencesUtil.getString("un"), "com.zalvevia.qrcodecheck"));

        launch();
        login = next(StaffLoginActivity.class);
        assertEquals("13800000001", text(login, R.id.et_mobile_staff));
        next(StaffMainActivity.class);
    }
}
