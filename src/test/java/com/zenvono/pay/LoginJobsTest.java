/*
 * Drives the SDK's account screens from the example game, as a player would. Each test starts a
 * game and opens the SDK screen it expects to follow. It types into fields and clicks views by
 * resource name, then checks toasts, dialog text, the game's recorded callbacks and the accounts
 * UserDao has saved. Answers from the test backend arrive later, so every check that depends on
 * one goes through waitFor. The backend also hands out the SMS codes a player would read. A second
 * launch is newProcess followed by startGame again, so only the saved token and the saved accounts
 * carry over to it.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.ForgetPWDActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.util.FileCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, saved accounts. */
public class LoginJobsTest extends JobTest {

    /**
     * Each test is a new device. FileCache keeps the SDK folder of the first test's external storage
     * in a static, and Robolectric keeps the old folders: point it at this device's storage, and
     * remove the folder afterwards so that no later test finds these saved accounts.
     */
    @Test
    public void quickRegister() {
        ExampleGameActivity game = startGame();
        // On this fresh start, login() leads to RegisterActivity, and open takes that screen from
        // the game.
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        // The screen fills in a random name some time after it opens, so the name field is read
        // only once it is non-empty.
        waitFor("random account", () -> text(register, "et_name").length() > 0);
        String name = text(register, "et_name");
        // The generated password is always one character shorter than the generated name: a
        // 9-character name comes with an 8-character password.
        assertEquals(name.length() - 1, text(register, "et_pwd").length());
        // Two refusals come before the real attempt: an all-digit name, then the five-character
        // "zy123", which fails the length rule. Each is answered at once with its toast.
        type(register, "et_name", "12345678");
        click(register, "btn_register");
        assertEquals(string("username_not_all_num"), toast());
        type(register, "et_name", "zy123");
        click(register, "btn_register");
        assertEquals(string("username_len"), toast());
        type(register, "et_name", name);
        // Unticking the agreement box makes the register click show an alert instead of
        // registering. Its affirm button ticks the box again, so the next click goes through.
        view(register, "af_cb_user_agree").performClick(); // (un)ticks
        click(register, "btn_register");
        assertEquals(string("af_disagree_protocol"), ((TextView) view(dialog(), "af_tv_alert_msg")).getText().toString());
        click(dialog(), "af_tv_affirm"); // 同意 ticks the box
        click(register, "btn_register");
        // Registering also logs the new account in, and the callback carries the openid and token
        // the SDK now holds.
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        UserInfo user = ZenvoNoPaySDK.getInstance().getUserInfo();
        assertEquals("onLoginSuccess: " + user.getOpenid() + " " + user.getToken(), game.last("onLoginSuccess"));
        assertTrue(register.isFinishing());
        // Exactly one saved account, with status 1 after this login. savedAccountLogin sees the
        // same status at 0 while the account is not logged in.
        assertEquals(name + " 1", saved(game));
        assertNotNull(floatBall());
    }

    @Test
    public void smsRegister() {
        ExampleGameActivity game = startGame();
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        click(register, "iv_phone");
        // A ten-digit number is refused with need_input_phone before any code is requested.
        type(register, "et_phone", "1380013800");
        click(register, "syvotor_btn_getcode");
        assertEquals(string("need_input_phone"), toast());
        // A random number keeps this registration apart from accounts made by other tests on the
        // same backend.
        String phone = freshPhone();
        type(register, "et_phone", phone);
        click(register, "syvotor_btn_getcode");
        waitFor("code sent", () -> string("af_send_msg_succ").equals(toast()));
        // The code comes from the backend, as the player would read it from the SMS.
        type(register, "et_code", backend.lastSmsCode(phone));
        click(register, "btn_register");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        assertEquals(phone, UserDao.getInstance(game).getUsers().get(0).mobile);
    }

    @Test
    public void passwordLogin() {
        ExampleGameActivity game = startGame();
        LoginActivity login = loginScreen(game);
        type(login, "et_name", "demo_player");
        // "abc12" fails the client's length rule. "abc1234567" passes that rule but is wrong, so
        // the toast shows the backend's own message and no login callback arrives. "abc123456" is
        // demo_player's password.
        type(login, "et_pwd", "abc12");
        click(login, "btn_login");
        assertEquals(string("syvotor_pwd_len"), toast());
        type(login, "et_pwd", "abc1234567");
        click(login, "btn_login");
        waitFor("the backend's message", () -> "密码错误".equals(toast()));
        assertNull(game.last("onLoginSuccess"));
        type(login, "et_pwd", "abc123456");
        click(login, "btn_login");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        assertEquals("demo_player", ZenvoNoPaySDK.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void smsLogin() {
        ExampleGameActivity game = startGame();
        LoginActivity login = loginScreen(game);
        click(login, "iv_phone");
        type(login, "et_phone", "13800138000");
        click(login, "syvotor_btn_getcode");
        waitFor("code sent", () -> string("af_send_msg_succ").equals(toast()));
        // A made-up code is answered at once with need_input_correct_code, without waiting for the
        // backend.
        type(login, "et_code", "12345");
        click(login, "btn_login");
        assertEquals(string("need_input_correct_code"), toast());
        type(login, "et_code", backend.lastSmsCode("13800138000"));
        click(login, "btn_login");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        // This phone number belongs to demo_player, so the saved account is stored under that
        // username.
        assertEquals("demo_player", UserDao.getInstance(game).getUsers().get(0).username);
    }

    @Test
    public void autoLogin() throws Exception {
        // loggedInGame leaves one saved account, and its name is kept to check the later login
        // prompt.
        ExampleGameActivity first = loggedInGame();
        String name = UserDao.getInstance(first).getUsers().get(0).username;
        // After the relaunch, login() uses the saved token. The game hears the very same callback,
        // with the same openid and token, and no SDK screen is started.
        newProcess();
        ExampleGameActivity game = startGame();
        game.login();
        waitFor("login with the saved token", () -> game.last("onLoginSuccess") != null);
        assertEquals(first.last("onLoginSuccess"), game.last("onLoginSuccess"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Once the backend expires this account's session, the saved token is refused. The game
        // hears onLoginFailure, and the login screen opens with the saved name already filled in.
        backend.expireSession(name);
        newProcess();
        ExampleGameActivity again = startGame();
        again.login();
        waitFor("token refused", () -> again.last("onLoginFailure") != null);
        LoginActivity login = open(again, LoginActivity.class);
        assertEquals(name, text(login, "et_name"));
        login.onBackPressed(); // this screen can't be closed: it stays, and the player logs in
        assertFalse(login.isFinishing());
        type(login, "et_name", "demo_player");
        type(login, "et_pwd", "abc123456");
        click(login, "btn_login");
        waitFor("login", () -> again.last("onLoginSuccess") != null);
    }

    @Test
    public void savedAccountLogin() throws Exception {
        ExampleGameActivity first = loggedInGame();
        String name = UserDao.getInstance(first).getUsers().get(0).username;
        String loggedIn = first.last("onLoginSuccess");
        // After changeAccount, login() shows the token screen for the saved account instead of a
        // login form.
        ZenvoNoPaySDK.getInstance().changeAccount(first);
        first.login();
        LoginUseTokenActivity useToken = open(first, LoginUseTokenActivity.class);
        assertEquals(name, text(useToken, "tv_username"));
        // Clearing the callbacks makes the wait below see only the second login's onLoginSuccess.
        first.callbacks.clear();
        click(useToken, "tv_change_account");
        LoginActivity login = open(useToken, LoginActivity.class);
        type(login, "et_name", "demo_player");
        type(login, "et_pwd", "abc123456");
        click(login, "btn_login");
        waitFor("second login", () -> first.last("onLoginSuccess") != null);
        // Switching out again before the relaunch makes the next start show the token screen
        // instead of logging straight in.
        ZenvoNoPaySDK.getInstance().changeAccount(first);

        newProcess();
        ExampleGameActivity game = startGame();
        game.login();
        useToken = open(game, LoginUseTokenActivity.class);
        // The newest saved account, demo_player, is shown by its phone number.
        assertEquals("13800138000", text(useToken, "tv_username"));
        // ll_login drops the saved accounts down as a popup list.
        click(useToken, "ll_login");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The rows come newest first: demo_player's phone, then the first account.
        assertEquals("13800138000 " + name, row(list, 0) + " " + row(list, 1)); // newest first
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(name, text(useToken, "tv_username"));
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        // The click above hits the second child of row 0, its delete control. demo_player's row
        // goes away, leaving one row and one saved account, which is still at status 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name + " 0", saved(game));
        // Logging in with the remaining account's saved token gives exactly the callback of its
        // first login, and sets its status back to 1.
        click(useToken, "af_btn_login");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        assertEquals(loggedIn, game.last("onLoginSuccess"));
        assertEquals(name + " 1", saved(game));
        // The saved accounts live in user.db, inside the folder named by the sdk_dir string under
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), string("sdk_dir") + "/user.db").exists());
    }

    @Test
    public void forgottenPassword() throws Exception {
        // The account is made directly through the backend's HTTP API, so this device has no saved
        // account for it.
        String phone = freshPhone();
        post("api/account/mobile/sms_login", "mobile=" + phone); // signed up on another device
        post("api/account/mobile/login", "mobile=" + phone + "&code=" + backend.lastSmsCode(phone));
        ExampleGameActivity game = startGame();
        LoginActivity login = loginScreen(game);
        click(login, "tv_reset_Pwd");
        ForgetPWDActivity forget = open(login, ForgetPWDActivity.class);
        type(forget, "et_phone", phone);
        click(forget, "syvotor_btn_getcode");
        waitFor("code sent", () -> string("af_send_msg_succ").equals(toast()));
        String code = backend.lastSmsCode(phone);
        // A six-digit code that is sure to differ from the real one: 111111 if the real code
        // happens to be 000000, and 000000 otherwise.
        type(forget, "et_code", code.equals("000000") ? "111111" : "000000");
        // The wrong code passes this step. Only the final confirm sends it to the backend, which
        // refuses it and sends the screen back to the code step.
        click(forget, "syvotor_btn_next");
        type(forget, "et_pwd", "newpass123");
        // Passwords that differ are caught before any request, with af_new_passwd_diff_tip.
        type(forget, "et_again_pwd", "newpass124");
        click(forget, "syvotor_btn_confirm");
        assertEquals(string("af_new_passwd_diff_tip"), toast());
        type(forget, "et_again_pwd", "newpass123");
        click(forget, "syvotor_btn_confirm");
        waitFor("wrong code refused by the backend", () -> "验证码错误".equals(toast()));
        assertEquals(View.VISIBLE, view(forget, "ll_get_code").getVisibility());
        type(forget, "et_code", code);
        click(forget, "syvotor_btn_next");
        assertEquals(View.VISIBLE, view(forget, "ll_resetting_pwd").getVisibility());
        type(forget, "et_pwd", "newpass123");
        type(forget, "et_again_pwd", "newpass123");
        click(forget, "syvotor_btn_confirm");
        // A successful reset finishes this screen, leaving the login screen underneath to log in
        // with the phone and the new password.
        waitFor("password reset", forget::isFinishing);
        assertEquals(string("af_passwd_reset_succ"), toast());
        type(login, "et_name", phone);
        type(login, "et_pwd", "newpass123");
        click(login, "btn_login");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
    }

    /** From the quick-register screen to the login screen, as a player with an account goes. */
    private static LoginActivity loginScreen(ExampleGameActivity game) {
        // The register screen's tv_has_account link is the way from quick registration to the
        // login form.
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        click(register, "tv_has_account");
        return open(register, LoginActivity.class);
    }

    private static String freshPhone() {
        // "139" followed by eight zero-padded digits, so the result always has 11 digits. For
        // example, nextInt giving 4217 yields "13900004217".
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter and reads the text of its first child, which is
        // the account name.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    /** The saved accounts, newest first: name and online state. */
    private static String saved(Activity game) {
        StringBuilder saved = new StringBuilder();
        for (UserInfo user : UserDao.getInstance(game).getUsers()) {
            // Accounts are joined with ", ", each written as username, space, status. Two accounts
            // a and b give "a 1, b 0", and no accounts give an empty string.
            saved.append(saved.length() > 0 ? ", " : "").append(user.username).append(' ').append(user.status);
        }
        return saved.toString();
    }

    private void post(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send the form as a POST. Reading the whole response
        // lets the request complete, and an error status makes getInputStream throw, which fails
        // the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().readAllBytes();
    }
}
