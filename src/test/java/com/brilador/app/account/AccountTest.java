/*
 * Drives the account screens (login, registration, password retrieval by phone and by e-mail,
 * password change, the agreement dialog) in Robolectric against the local API server from
 * TestServer, typing into fields and clicking buttons as a user would. Each test starts from a
 * reset server and a cleared session flag, seeds users through TestServer, and reads the SMS or
 * e-mail codes the server recorded. TestServer.await then waits out the app's asynchronous
 * requests before the test checks toasts, started intents, preferences and the server's stored
 * passwords and sessions. One screen leads to the next by building it from the intent the previous
 * activity started.
 */
package com.brilador.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13800138000";

    /**
     * TestServer.start comes first because it clears the server state, ApiConfig.token and the
     * preferences singleton; the router flag is reset after it so the loggedIn check below starts
     * false.
     */
    @Before
    public void setUp() {
        TestServer.start();
        LoginRouter.setSessionActive(false);
    }

    /**
     * setup() runs create, start and resume, so views are laid out and clickable when the activity
     * is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the next started intent off the activity's list, so a second call sees the one before
     * it, and builds the screen from that same intent so its extras arrive.
     */
    private static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Types into the field as the keyboard does: the field's own text changes in place. */
    private static void type(Activity a, int id, String text) {
        // Replacing the whole range 0..length means an empty string clears the field, which the
        // recommender step in the registration test relies on.
        Editable field = ((EditText) a.findViewById(id)).getText();
        field.replace(0, field.length(), text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in on the login screen as the account tab opens it (type 1). */
    private static PJHLoginActivity login(String phone, String password) {
        // The extras copy the account tab's launch; the registration test checks that
        // gotoActivityType 3 reaches the success screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PJHLoginActivity.class)
                .putExtra("type", 1).putExtra("pageType", 1).putExtra("gotoActivityType", 3);
        PJHLoginActivity screen = open(PJHLoginActivity.class, intent);
        type(screen, R.id.edit_phone_number, phone);
        type(screen, R.id.edit_password, password);
        // The button must already be enabled by the typed phone and password, since a click on a
        // disabled view does nothing and the test would only fail later on a timeout.
        assertTrue(screen.findViewById(R.id.btn_login).isEnabled());
        click(screen, R.id.btn_login);
        return screen;
    }

    /**
     * A login counts only when all four agree: isLogin is 1, the stored session id equals
     * ApiConfig.token, the router flag is set, and the server maps that session to the very User
     * object of the phone (compared with ==).
     */
    private static boolean loggedIn(String phone) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        String session = prefs.getSessionId();
        return prefs.getIsLogin() == 1 && session.equals(ApiConfig.token) && LoginRouter.isSessionActive()
                && TestServer.state().sessionUser(session) == TestServer.user(phone);
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() {
        PJHLoginActivity start = open(PJHLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PJHLoginActivity.class).putExtra("gotoActivityType", 3));
        click(start, R.id.tv_register_collar_redbag);
        PJHRegisterActivity register = openNext(start, PJHRegisterActivity.class);
        type(register, R.id.edit_phone_number, PHONE);
        type(register, R.id.edit_password, "abc123");
        click(register, R.id.tv_register_validate_code);
        // The code button turns itself off once the send goes through, which also means the server
        // now holds a REGISTER code for the phone.
        assertTrue(TestServer.await(() -> !register.findViewById(R.id.tv_register_validate_code).isEnabled()));
        type(register, R.id.edit_input_validate_code, TestServer.code(PHONE, "REGISTER"));
        ((CheckBox) register.findViewById(R.id.tv_ticketd)).setChecked(true);
        // the recommender is optional: one typed and cleared again leaves the button on
        type(register, R.id.edit_input_recommender, "1");
        type(register, R.id.edit_input_recommender, "");
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        click(register, R.id.btn_register);
        assertTrue(TestServer.await(register::isFinishing));
        // The server keeps the password as sent, so equality with CryptoUtils.encode of "abc123"
        // shows the screen sends the encoded form, as TestServer.createUser stores it.
        assertEquals(CryptoUtils.encode("abc123".getBytes()), TestServer.user(PHONE).password);
        assertTrue(loggedIn(PHONE));
        // the red-bag popup over the success screen (the last started comes first)
        Intent redBag = shadowOf(register).getNextStartedActivity();
        assertEquals(PJHRegisterRedBagActivity.class.getName(), redBag.getComponent().getClassName());
        assertEquals("0.5", redBag.getStringExtra("rate"));
        assertEquals("1", redBag.getStringExtra("ticketType"));
        assertNotNull(redBag.getStringExtra("ticketStr"));
        // gotoActivityType 3 comes from the first login screen's intent and is passed on through
        // registration.
        Intent success = shadowOf(register).getNextStartedActivity();
        assertEquals(PJHRegisterSucessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(3, success.getIntExtra("gotoActivityType", 0));

        // Token and stored session are cleared so the wait below can only succeed through the new
        // login, not the session registration left behind.
        ApiConfig.token = "";
        AppPreferences.getInstance(register).setSessionId("");
        login(PHONE, "abc123");
        assertTrue(TestServer.await(() -> loggedIn(PHONE)));
        assertEquals(PHONE, AppPreferences.getInstance(register).getPhone());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsTheField() {
        TestServer.createUser(PHONE, "abc123");
        PJHLoginActivity screen = login(PHONE, "abc999");
        // showedToast looks at every toast shown so far, not only the latest, so a toast shown
        // after the server's message does not break the check.
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("密码错误")));
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_password)).getText().toString());
        assertFalse(LoginRouter.isSessionActive());
    }

    @Test
    public void retrievalByPhoneSetsANewPasswordThatLogsIn() {
        TestServer.createUser(PHONE, "abc123");
        // An empty intent opens the login screen with no extras, unlike the login helper's launch.
        PJHLoginActivity start = open(PJHLoginActivity.class, new Intent());
        click(start, R.id.tv_forgot_password);
        PJHRetrievePasswordActivity retrieve = openNext(start, PJHRetrievePasswordActivity.class);
        type(retrieve, R.id.edit_phone_number, PHONE);
        click(retrieve, R.id.tv_rest_password_validate_code);
        // This screen's send button is not checked, so the wait is on the server having recorded a
        // PASSWORD_RETRIEVAL code for the phone.
        assertTrue(TestServer.await(() -> TestServer.code(PHONE, "PASSWORD_RETRIEVAL") != null));
        type(retrieve, R.id.edit_input_validate_code, TestServer.code(PHONE, "PASSWORD_RETRIEVAL"));
        assertTrue(retrieve.findViewById(R.id.btn_reset_password_next).isEnabled());
        click(retrieve, R.id.btn_reset_password_next);
        // peek leaves the intent on the list for openNext to take.
        assertTrue(TestServer.await(() -> shadowOf(retrieve).peekNextStartedActivity() != null));
        PJHResetPassWordActivity reset = openNext(retrieve, PJHResetPassWordActivity.class);
        type(reset, R.id.edit_new_password, "xyz789");
        click(reset, R.id.btn_reset_password);
        assertTrue(TestServer.await(reset::isFinishing));

        login(PHONE, "xyz789");
        assertTrue(TestServer.await(() -> loggedIn(PHONE)));
    }

    @Test
    public void retrievalByEmailChecksTheMailedCode() {
        TestServer.createUser(PHONE, "abc123").email = "boss@example.cn";
        PJHRetrievePasswordActivity retrieve = open(PJHRetrievePasswordActivity.class, new Intent());
        click(retrieve, R.id.tv_retrieve_email);
        // With the e-mail field empty the screen refuses before any request, so the toast is there
        // at once without a wait.
        click(retrieve, R.id.btn_next);
        assertEquals("邮箱号码不能为空", ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.edit_email_number, "boss@example.cn");
        click(retrieve, R.id.btn_next);
        assertTrue(TestServer.await(() -> shadowOf(retrieve).peekNextStartedActivity() != null));
        PJHEmailValidateActivity validate = openNext(retrieve, PJHEmailValidateActivity.class);
        // A code the server never sent; the server refuses it and the screen stays open for the
        // real code below.
        type(validate, R.id.edit_input_validate_code, "12345");
        click(validate, R.id.btn_register);
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("验证码错误或已过期")));
        type(validate, R.id.edit_input_validate_code, TestServer.code("boss@example.cn", "EMAIL_PASSWORD_RETRIEVAL"));
        click(validate, R.id.btn_register);
        assertTrue(TestServer.await(validate::isFinishing));
        PJHResetPassWordActivity reset = openNext(validate, PJHResetPassWordActivity.class);
        type(reset, R.id.edit_new_password, "xyz789");
        click(reset, R.id.btn_reset_password);
        assertTrue(TestServer.await(reset::isFinishing));
        assertEquals(CryptoUtils.encode("xyz789".getBytes()), TestServer.user(PHONE).password);
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        // Creates the user and sets ApiConfig.token, so the change screen's requests carry an open
        // session.
        TestServer.loggedIn(PHONE, "abc123");
        PJHChangePassWordValidateCodeActivity verify = open(PJHChangePassWordValidateCodeActivity.class, new Intent());
        type(verify, R.id.edit_phone_number, PHONE);
        click(verify, R.id.tv_register_validate_code);
        assertTrue(TestServer.await(() -> TestServer.code(PHONE, "VERIFY_ADMIN_PHONE") != null));
        type(verify, R.id.edit_input_validate_code, TestServer.code(PHONE, "VERIFY_ADMIN_PHONE"));
        // the countdown is kept under the scene sent, apart from registration's
        assertEquals(0, AppPreferences.getInstance(verify).getInt("REGISTER_" + PHONE + "_count", 0));
        click(verify, R.id.btn_next);
        assertTrue(TestServer.await(verify::isFinishing));
        PJHChangePassWordActivity change = openNext(verify, PJHChangePassWordActivity.class);

        type(change, R.id.edit_old_account_password, "abc999");
        type(change, R.id.edit_new_account_password, "new123");
        click(change, R.id.btn_change_password);
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("原密码错误")));
        // The refused change leaves the server's stored password as it was.
        assertEquals(CryptoUtils.encode("abc123".getBytes()), TestServer.user(PHONE).password);

        type(change, R.id.edit_old_account_password, "abc123");
        click(change, R.id.btn_change_password);
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("修改密码成功")));
        assertEquals(CryptoUtils.encode("new123".getBytes()), TestServer.user(PHONE).password);

        type(change, R.id.edit_old_account_password, "");
        click(change, R.id.btn_change_password);
        // An empty old password is caught on the screen itself, so the toast is read at once.
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneShowsItsMessageAndSendsNothing() {
        PJHRegisterActivity register = open(PJHRegisterActivity.class, new Intent());
        click(register, R.id.tv_register_validate_code);
        // Idling runs whatever the click posted; an empty codes map then shows no send request
        // reached the server, and no screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.state().codes.isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void agreementShowsTheBundledText() throws Exception {
        PJHRegisterActivity register = open(PJHRegisterActivity.class, new Intent());
        click(register, R.id.tv_register_protcol);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_context);
        // Paths resolves against the working directory, so this expects the tests to run from the
        // module's root; the file is decoded as UTF-8 and compared with the whole dialog text.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/protocel.txt")), StandardCharsets.UTF_8),
                text.getText().toString());
    }
}
