/*
 * Drives the account screens end to end through Robolectric, using the example game activity, the
 * SDK's activities and the backend from JobTest. Each test logs in, through a helper or through
 * the register, web page or phone flows. It then goes through the float ball into the user centre
 * and on to the bind, password and switch screens by tapping views by resource name.
 * Network-backed steps finish asynchronously, so the tests wait on callbacks the game records, on
 * toasts or on screens finishing. The float ball's timed behaviour is moved on by idling the main
 * looper for a set time, and SMS codes are read back from the backend.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zenvono.core.util.DeviceInfo;
import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.activity.RevisePasswordActivity;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.view.RedPointView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ/Weibo login, float ball, user centre, bind/unbind phone, change password, change account. */
public class AccountCentreJobsTest extends JobTest {

    @Test
    public void qqAndWeiboLoginThroughWebPage() throws Exception {
        ExampleGameActivity game = startGame();
        // On a device with no saved account, login opens the register screen.
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        // Tapping the icon opens the login web page in a full-screen activity.
        click(register, "iv_qq");
        FullScreenWebActivity web = open(register, FullScreenWebActivity.class);
        WebView page = view(web, "webView");
        // The page URL carries the app id, this device's id and the channel, read by the shadow
        // WebView.
        assertEquals(backend.baseUrl() + "oauth/login/qq?appid=1001&device_id=" + DeviceInfo.deviceId
                + "&rid=7&username=0", shadowOf(page).getLastLoadedUrl());
        // The page signs the player in with the backend and hands the user to the SDK.
        String user = backendUser();
        // Calls the page's bridge with a success envelope whose data is that user object.
        pageLogin(page, "{\"code\":0,\"msg\":\"\",\"data\":" + user + "}");
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        UserInfo player = ZenvoNoPaySDK.getInstance().getUserInfo();
        assertEquals("onLoginSuccess: " + player.getOpenid() + " " + player.getToken(), game.last("onLoginSuccess"));
        // Both the web screen and the register screen behind it close after a successful page
        // login.
        assertTrue(web.isFinishing() && register.isFinishing());
        // The user from the page is saved locally as the first stored account.
        assertEquals(new JSONObject(user).getString("username"), UserDao.getInstance(game).getUsers().get(0).getUsername());
        assertNotNull(floatBall());

        // Opens the web login straight from the game. Only the start and end of its URL are
        // checked, because the device id sits in the middle.
        ZenvoNoPaySDK.getInstance().syvotorLogin(game, 10002);
        web = open(game, FullScreenWebActivity.class);
        page = view(web, "webView");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "oauth/login/weibo?appid=1001&device_id=")
                && url.endsWith("&rid=7&username=1&ver=5"));
        // A non-zero code in the page's answer is a failure: its msg is toasted and the page stays
        // open.
        pageLogin(page, "{\"code\":1,\"msg\":\"授权已取消\",\"data\":\"\"}");
        // The toast is posted to the main looper, so it only appears after idling.
        idle();
        assertEquals("授权已取消", toast());
        assertFalse(web.isFinishing());
    }

    @Test
    public void floatBallHidesSnapsOpensCentreShowsRedPointAndGoesOnLogout() {
        ExampleGameActivity game = loggedInGame();
        View ball = floatBall();
        assertNotNull(ball);
        // The ball sits in its own window; x in these layout params is its horizontal screen
        // position.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        int width = ball.getWidth();
        int screen = game.getResources().getDisplayMetrics().widthPixels;
        assertTrue(width > 0);
        // Right after login the ball is flush with the left edge.
        assertEquals(0, window.x);

        // After 5 seconds without touches it slides half off the screen: for a width of 120 the
        // check expects x = -60.
        advance(5000);
        assertEquals(-width / 2, window.x);

        // Down at 30,20 inside the ball, a drag to 250,300 and a release. After the snap delay it
        // must rest on the right edge, at x = screen - width.
        touch(ball, MotionEvent.ACTION_DOWN, window.x + 30, window.y + 20);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 300);
        touch(ball, MotionEvent.ACTION_UP, 250, 300);
        advance(1500);
        assertEquals(screen - width, window.x);

        RedPointView redPoint = null;
        // Keeps the last RedPointView among the ball's siblings. If there is none it stays null
        // and the next check throws.
        for (int i = 0; i < ((ViewGroup) ball.getParent()).getChildCount(); i++) {
            View child = ((ViewGroup) ball.getParent()).getChildAt(i);
            redPoint = child instanceof RedPointView ? (RedPointView) child : redPoint;
        }
        assertEquals(View.GONE, redPoint.getVisibility());
        // Each count change is followed by updateBadge, and the point follows it: shown for 1,
        // hidden again for 0.
        FloatBallManager.getInstance().setGiftCount(1);
        FloatBallManager.getInstance().updateBadge();
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        UserCenterActivity centre = centre(game);
        // The same gift count also drives the tip in the user centre, while the message tip stays
        // hidden.
        assertEquals(View.VISIBLE, view(centre, "iv_gift_tip").getVisibility());
        assertEquals(View.GONE, view(centre, "iv_msg_tip").getVisibility());
        FloatBallManager.getInstance().setGiftCount(0);
        FloatBallManager.getInstance().updateBadge();
        assertEquals(View.GONE, redPoint.getVisibility());

        game.logout();
        idle();
        // Logout asks for confirmation first; only after the confirm button is the onLogout
        // callback sent and the ball removed.
        click(dialog(), "af_btn_logout");
        assertNotNull(game.last("onLogout"));
        assertNull(floatBall());
    }

    @Test
    public void userCentreShowsAccountOpensEntriesAndSwitchesAccount() {
        ExampleGameActivity game = loggedInGame();
        UserCenterActivity centre = centre(game);
        assertEquals("账号:" + ZenvoNoPaySDK.getInstance().getUserInfo().getUsername(), text(centre, "tv_name"));
        // An account with no phone shows the unbind text in the bind entry.
        assertEquals(string("af_unbind"), text(centre, "tv_bind"));
        Object[][] entries = {{"tv_bind", BoundPhoneActivity.class}, {"rl_update_pwd", RevisePasswordActivity.class},
                {"rl_recharge_record", PayRecordActivity.class}, {"rl_kefu", FullScreenWebActivity.class},
                {"rl_gift", GameGiftBagActivity.class}, {"rl_msg", MessageActivity.class}};
        // getNextStartedActivity takes the intent off the queue, so each pass checks only the
        // screen its own tap opened.
        for (Object[] entry : entries) {
            click(centre, (String) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }

        click(centre, "bt_change_user");
        // Switching account asks for confirmation in a dialog first.
        assertEquals(string("son_account_exit"), dialogText("af_tv_alert_msg"));
        click(dialog(), "af_tv_affirm");
        assertNotNull(game.last("onChangeUser"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void bindThenUnbindPhone() {
        ExampleGameActivity game = loggedInGame();
        UserCenterActivity centre = centre(game);
        String name = text(centre, "tv_name");
        click(centre, "tv_bind");
        BoundPhoneActivity bind = open(centre, BoundPhoneActivity.class);
        // Seven digits fail the phone check, so tapping "get code" only shows a toast and requests
        // nothing.
        type(bind, "et_phone", "1390013");
        click(bind, "syvotor_btn_getcode");
        assertEquals(string("need_input_phone"), toast());
        String mobile = newMobile();
        type(bind, "et_phone", mobile);
        type(bind, "et_code", smsCode(bind, mobile));
        click(bind, "syvotor_bound_phone_boundbtn");
        waitFor("bound", bind::isFinishing);
        assertEquals(string("af_bind_succ"), toast());
        // The centre refreshes the bind entry only once the finished screen's result is handed
        // back.
        returnResult(centre, bind);
        // Shows the first three and the last four of the eleven digits: 17701234567 becomes
        // 177****4567.
        String masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
        assertEquals(masked, text(centre, "tv_bind"));

        click(centre, "tv_bind");
        BoundPhoneActivity unbind = open(centre, BoundPhoneActivity.class);
        // The unbind screen opens with the masked bound number already filled in, so only the code
        // is typed.
        assertEquals(masked, text(unbind, "et_phone"));
        type(unbind, "et_code", smsCode(unbind, mobile));
        click(unbind, "syvotor_bound_phone_boundbtn");
        waitFor("unbound", unbind::isFinishing);
        assertTrue(toast().contains(ZenvoNoPaySDK.getInstance().getUserInfo().getUsername()));
        returnResult(centre, unbind);
        assertEquals(string("af_unbind"), text(centre, "tv_bind"));
        assertEquals(name, text(centre, "tv_name"));
        // Unbinding also clears the phone on the saved local account, leaving it empty.
        assertEquals("", UserDao.getInstance(game).getUsers().get(0).getMobile());
    }

    @Test
    public void changePasswordByOldPasswordThenLogInAgain() {
        ExampleGameActivity game = startGame();
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        // The register screen fills in a random account name and password asynchronously, so the
        // test waits for them.
        waitFor("random account", () -> text(register, "et_name").length() > 0);
        String name = text(register, "et_name");
        String password = text(register, "et_pwd");
        click(register, "btn_register");
        waitFor("login", () -> game.last("onLoginSuccess") != null);

        RevisePasswordActivity revise = revisePassword(game);
        type(revise, "et_pwd1", password);
        type(revise, "et_pwd2", "newpass88");
        // The two new passwords differ, so only a toast appears and the next step retypes the
        // third field.
        type(revise, "et_pwd3", "newpass89");
        click(revise, "syvotor_uppass_updatebtn");
        assertEquals(string("af_new_passwd_diff_tip"), toast());
        type(revise, "et_pwd3", "newpass88");
        click(revise, "syvotor_uppass_updatebtn");
        // A successful change signs the player out through onChangeUser and asks for a new login.
        waitFor("account switched", () -> game.last("onChangeUser") != null);
        assertEquals(string("af_modify_passwd_relogin"), toast());
        logInAgain(game, name, "newpass88");
    }

    @Test
    public void changePasswordBySmsCodeThenLogInAgain() {
        ExampleGameActivity game = startGame();
        game.login();
        RegisterActivity register = open(game, RegisterActivity.class);
        // Switches the register screen to phone registration, so the account is tied to the mobile
        // number.
        click(register, "iv_phone");
        String mobile = newMobile();
        type(register, "et_phone", mobile);
        type(register, "et_code", smsCode(register, mobile));
        click(register, "btn_register");
        waitFor("login", () -> game.last("onLoginSuccess") != null);

        RevisePasswordActivity revise = revisePassword(game);
        // For a phone account the password screen offers the SMS route, with the masked number
        // filled in.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(revise, "et_phone"));
        String code = smsCode(revise, mobile);
        // Tapping confirm before the code and new password are typed only shows a toast.
        click(revise, "syvotor_btn_confirm");
        assertEquals(string("af_new_passwd_empty_tip"), toast());
        type(revise, "et_code", code);
        type(revise, "et_pwd", "newpass77");
        click(revise, "syvotor_btn_confirm");
        waitFor("account switched", () -> game.last("onChangeUser") != null);
        assertEquals(string("af_modify_passwd_relogin"), toast());
        // The phone number itself is the account name the login screen fills in.
        logInAgain(game, mobile, "newpass77");
    }

    @Test
    public void changeAccountClosesScreensAndLogsOut() throws Exception {
        ExampleGameActivity game = loggedInGame();
        UserCenterActivity centre = centre(game);
        // Called directly on the SDK, without the user centre's dialog.
        ZenvoNoPaySDK.getInstance().changeAccount(game);
        assertNotNull(game.last("onChangeUser"));
        assertTrue(centre.isFinishing());
        assertFalse(ZenvoNoPaySDK.getInstance().isLogin());
        assertNull(floatBall());
        // The saved account stays but is marked with status 0.
        assertEquals(0, UserDao.getInstance(game).getUsers().get(0).getStatus());
        game.login();
        // With that account still saved, login opens the token login screen instead of
        // registering.
        open(game, LoginUseTokenActivity.class);

        // A user centre restored in a new process with nobody logged in: tapping the bind view does nothing.
        newProcess();
        startGame();
        UserCenterActivity restored = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        click(restored, "tv_bind");
        assertNull(shadowOf(restored).getNextStartedActivity());
    }

    // ---- helpers ----

    /** A finger on the ball at these screen coordinates; x and y are relative to the ball. */
    private static void touch(View ball, int action, float rawX, float rawY) {
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        long now = SystemClock.uptimeMillis();
        // Obtained at raw screen coordinates. The offset below moves only the local position, so
        // the ball sees it relative to its own corner.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(-window.x, -window.y);
        ball.dispatchTouchEvent(event);
        // Gives the event back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private static void advance(long millis) {
        // Runs every main-looper task due within this much simulated time, moving the clock
        // forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the float ball; the user centre opens. */
    private UserCenterActivity centre(ExampleGameActivity game) {
        View ball = floatBall();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        // A down and up at the same spot, with no move between, counts as a tap rather than a
        // drag.
        touch(ball, MotionEvent.ACTION_DOWN, window.x + 20, window.y + 20);
        touch(ball, MotionEvent.ACTION_UP, window.x + 20, window.y + 20);
        // The centre opens only after the tap's delayed work has run within these 400 ms.
        advance(400);
        return open(game, UserCenterActivity.class);
    }

    private RevisePasswordActivity revisePassword(ExampleGameActivity game) {
        UserCenterActivity centre = centre(game);
        click(centre, "rl_update_pwd");
        return open(centre, RevisePasswordActivity.class);
    }

    /** Taps "get code" on the screen, waits for its "sent" message and reads the SMS the phone receives. */
    private String smsCode(Activity screen, String mobile) {
        // The previous code is kept so that waiting only ends when the backend has issued a new
        // one.
        String before = backend.lastSmsCode(mobile);
        // Cleared so the matched "sent" toast comes from this tap and not an earlier screen.
        ShadowToast.reset();
        click(screen, "syvotor_btn_getcode");
        waitFor("sms code", () -> !Objects.equals(before, backend.lastSmsCode(mobile)) && string("af_send_msg_succ").equals(toast()));
        return backend.lastSmsCode(mobile);
    }

    /** Hands a finished screen's result back to the screen that started it, as Android would. */
    private static void returnResult(Activity from, Activity finished) {
        // The data intent is null; only the result code is handed back.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
    }

    private static String dialogText(String name) {
        return ((android.widget.TextView) view(dialog(), name)).getText().toString();
    }

    /** The next login asks for the password; the new one works. */
    private static void logInAgain(ExampleGameActivity game, String account, String password) {
        // Counted first so the wait below ends on a new success, not on the one from the first
        // login.
        int logins = count(game, "onLoginSuccess");
        game.login();
        LoginActivity login = open(game, LoginActivity.class);
        // The login screen fills in the account name from the saved account.
        assertEquals(account, text(login, "et_name"));
        type(login, "et_pwd", password);
        click(login, "btn_login");
        waitFor("login with the new password", () -> count(game, "onLoginSuccess") > logins);
    }

    private static int count(ExampleGameActivity game, String name) {
        int n = 0;
        for (String callback : game.callbacks) {
            // Matching on name plus ':' keeps one callback name from counting another that merely
            // starts with it.
            n += callback.startsWith(name + ":") ? 1 : 0;
        }
        return n;
    }

    /** The page's JavaScript call sdk.login(json) on the bridge object the SDK registered. */
    private static void pageLogin(WebView page, String json) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("sdk");
        Method login = bridge.getClass().getMethod("login", String.class);
        login.setAccessible(true);
        // Calls the bridge's login method directly, with the same JSON string the page script
        // would pass.
        login.invoke(bridge, json);
    }

    /** A mobile number no other test uses (the backend lives as long as the test run). */
    private static String newMobile() {
        // "1770" plus seven digits from the microsecond clock, zero-padded, giving eleven digits.
        // For nanoTime 123456789012345 the number is 17706789012.
        return "1770" + String.format("%07d", (System.nanoTime() / 1000) % 10000000);
    }

    /** What the login page gets from the backend for a new QQ player: the user object. */
    private String backendUser() throws Exception {
        // Opened with output enabled, so HttpURLConnection sends a POST with the form-encoded
        // body.
        HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "api/account/register").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The username comes from the nanosecond clock, and the fixed password meets the
            // backend's rules.
            out.write(("username=qq" + System.nanoTime() % 100000000 + "&password=qqpass123").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // Only the data object of the backend's reply is returned, in the same form the page
            // passes on.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").toString();
        }
    }
}
