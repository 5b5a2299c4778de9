/*
 * Covers the SDK calls a game makes after login: logout with its exit picture, reporting role
 * data, the anti-addiction query, real-name submission and sharing an image. Callbacks reach the
 * example game as a name, a colon and a space, then a JSON object, which json() parses after
 * cutting that prefix. Real-name tests fill RealNameFormDialog through attest and wait on
 * onRealNameRegister. Callbacks are cleared between steps so last() finds only the newest reply.
 */
package com.zenvono.pay;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.example.ExampleGameActivity;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.NonageDialog;
import com.zenvono.pay.dialog.RealNameFormDialog;
import com.zenvono.pay.dialog.ShareDialog;
import com.zenvono.pay.model.UserRole;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout, role data, anti-addiction query, real-name check, share. */
public class GameCallsJobsTest extends JobTest {

    /**
     * Has the same layout as MINOR_ID, six digits, eight date digits and four more, with a 1990
     * birth date.
     */
    private static final String ADULT_ID = "110101199001011234";
    /**
     * The eight middle digits are today's date ten years back in yyyyMMdd form, so the holder is
     * ten years old on whatever day the test runs; 6 + 8 + 4 gives 18 characters.
     */
    private static final String MINOR_ID = "110101"
            + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";

    private ZenvoNoPaySDK sdk;

    @Before
    public void sdk() {
        sdk = ZenvoNoPaySDK.getInstance();
    }

    private static JSONObject json(ExampleGameActivity game, String callback) throws Exception {
        // Cuts the callback name and the two characters after it, a colon and a space, before
        // parsing.
        return new JSONObject(game.last(callback).substring(callback.length() + 2));
    }

    /** Fills the real-name dialog and submits it. */
    private static void attest(Dialog dialog, String name, String idNumber) {
        ((TextView) view(dialog, "et_real_name")).setText(name);
        ((TextView) view(dialog, "et_id_number")).setText(idNumber);
        click(dialog, "btn_affirm");
    }

    private static void awaitRealName(ExampleGameActivity game) {
        waitFor("real-name result", () -> game.last("onRealNameRegister") != null);
    }

    @Test
    public void logoutDialogShowsExitPicture() {
        ExampleGameActivity game = loggedInGame();
        // A logged-in player has the float ball shown; it must go only when logout is confirmed.
        assertNotNull(floatBall());
        game.logout();
        Dialog logout = dialog();
        assertTrue(logout instanceof LogoutDialog && logout.isShowing());
        ImageView picture = view(logout, "af_iv_affiche");
        // The picture loads in the background, so the wait passes once the image view holds a
        // BitmapDrawable.
        waitFor("exit picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // Cancel keeps the player in.
        click(logout, "af_btn_cancel");
        assertFalse(logout.isShowing());
        assertNull(game.last("onLogout"));
        assertTrue(sdk.isLogin() && floatBall() != null);

        game.logout();
        Dialog again = dialog();
        click(again, "af_btn_logout");
        assertFalse(again.isShowing());
        assertNotNull(game.last("onLogout"));
        assertNull(floatBall());
    }

    @Test
    public void roleDataIsReportedAndKept() {
        ExampleGameActivity game = loggedInGame();
        game.enterGame("r1", "勇者", 10, "s1", "一区");
        // enterGame reports the role; the wait ends once the SDK keeps it on the user info.
        waitFor("role", () -> sdk.getUserInfo().getRole() != null);
        UserRole role = sdk.getUserInfo().getRole();
        assertEquals("r1 勇者 10 s1 一区",
                role.roleId + " " + role.roleName + " " + role.roleLevel + " " + role.zoneId + " " + role.zoneName);
        // roleUpgrade changes only the level, and the role id stays r1.
        sdk.roleUpgrade(game, 11, "十一级");
        waitFor("upgrade", () -> sdk.getUserInfo().getRole().roleLevel == 11);
        assertEquals("r1", sdk.getUserInfo().getRole().roleId);

        // A blank role id, or an empty zone id, is refused with a toast and nothing is stored, so
        // the kept role is still r1 at level 11.
        game.enterGame(" ", "勇者", 12, "s1", "一区");
        assertEquals(string("role_id_illegal"), toast());
        game.enterGame("r2", "法师", 12, "", "一区");
        assertEquals(string("zone_id_illegal"), toast());
        idle();
        assertEquals("r1 11", sdk.getUserInfo().getRole().roleId + " " + sdk.getUserInfo().getRole().roleLevel);
    }

    @Test
    public void preventWallowQueryAnswersByAge() throws Exception {
        ExampleGameActivity game = loggedInGame();
        sdk.preventWallowQuery(game);
        // A new quick-register player gets result 1; after attesting as an adult and logging in
        // again the result is 2.
        assertEquals(1, json(game, "onPreventWallowQuery").getInt("result"));
        // Attested as an adult, then logged in again with the saved token.
        sdk.realNameRegister(game);
        attest(dialog(), "张三", ADULT_ID);
        awaitRealName(game);
        // Clearing the callbacks makes the login wait see only the new onLoginSuccess.
        game.callbacks.clear();
        game.login();
        waitFor("login", () -> game.last("onLoginSuccess") != null);
        sdk.preventWallowQuery(game);
        assertEquals(2, json(game, "onPreventWallowQuery").getInt("result"));
        // After a switch of account nobody is logged in.
        sdk.changeAccount(game);
        sdk.preventWallowQuery(game);
        JSONObject answer = json(game, "onPreventWallowQuery");
        // With nobody logged in the query reports status fail and result 0.
        assertEquals("fail 0", answer.getString("status") + " " + answer.getInt("result"));
    }

    @Test
    public void realNameCheck() throws Exception {
        ExampleGameActivity game = loggedInGame();
        sdk.realNameRegister(game);
        Dialog real = dialog();
        assertTrue(real instanceof RealNameFormDialog && real.isShowing());
        // Fourteen characters, short of the 18 the other IDs have, so the form rejects it with a
        // toast and stays open.
        attest(real, "张三", "11010119900101");
        assertEquals(string("af_input_real_id_card"), toast());
        assertTrue(real.isShowing());
        // The backend refuses a birth month 13; closing the form then reports the refusal.
        attest(real, "张三", "110101199013011234");
        waitFor("refusal", () -> "身份证号码格式不正确".equals(toast()));
        // Cancelling after a refusal reports fail; the cancel at the end of the test, with nothing
        // submitted, reports cancel.
        click(real, "btn_cancel");
        awaitRealName(game);
        assertEquals("fail", json(game, "onRealNameRegister").getString("status"));

        game.callbacks.clear();
        sdk.realNameRegister(game);
        real = dialog();
        // A minor's ID goes straight to the backend: this caller did not ask to confirm it.
        attest(real, "张三", MINOR_ID);
        awaitRealName(game);
        // The minor's ID succeeds, closes the form and marks the user verified.
        assertEquals("success", json(game, "onRealNameRegister").getString("status"));
        assertFalse(real.isShowing());
        assertTrue(sdk.getUserInfo().isVerified());

        game.callbacks.clear();
        sdk.realNameRegister(game);
        click(dialog(), "btn_cancel");
        awaitRealName(game);
        assertEquals("cancel", json(game, "onRealNameRegister").getString("status"));
    }

    @Test
    public void minorIdAsksFirstWhenCallerWantsIt() throws Exception {
        ExampleGameActivity game = loggedInGame();
        // The form is built directly with both flags true; with these, a minor's ID brings up
        // NonageDialog before anything is sent.
        RealNameFormDialog real = new RealNameFormDialog(game, true, true);
        real.show();
        attest(real, "李四", MINOR_ID);
        Dialog ask = dialog();
        assertTrue(ask instanceof NonageDialog && ask.isShowing());
        assertEquals(string("nonage_pay_hint"), ((TextView) view(ask, "af_tv_alert_msg")).getText().toString());
        // While the question shows, the form's decor view is hidden rather than the form
        // dismissed; cancelling makes it visible again.
        assertEquals(View.GONE, real.getWindow().getDecorView().getVisibility());
        // Cancel goes back to the form; confirm submits.
        click(ask, "af_tv_cancel");
        assertFalse(ask.isShowing());
        assertEquals(View.VISIBLE, real.getWindow().getDecorView().getVisibility());
        assertNull(game.last("onRealNameRegister"));
        // Submitting again asks again; affirming this time sends the ID and onRealNameRegister
        // reports success.
        click(real, "btn_affirm");
        click(dialog(), "af_tv_affirm");
        awaitRealName(game);
        assertEquals("success", json(game, "onRealNameRegister").getString("status"));
    }

    @Test
    public void shareSendsPictureToWechat() {
        // The picture is served by the backend, so the share can download a real file.
        String picture = backend.baseUrl() + "img/logout.png", link = "http://m.gamesdk.example/s/1001";
        // Before the game starts the SDK is not initialised and only shows init_hint.
        sdk.shareGame(picture, link);
        assertEquals(string("init_hint"), toast());
        ExampleGameActivity game = startGame();
        sdk.shareGame(picture, link);
        // Without the share target's package installed the SDK shows the af_not_find_wechart
        // toast.
        assertEquals(string("af_not_find_wechart"), toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing the package in the shadow package manager lets the SDK find it and show
        // ShareDialog.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        sdk.shareGame(picture, link);
        Dialog share = dialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        click(share, "shareUseCopy");
        assertEquals(link, game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Pairs each share button with the activity class name expected in the intent's component.
        String[][] targets = {{"shareUseWxSession", "ShareImgUI"}, {"shareUseWxTimeline", "ShareToTimeLineUI"}};
        for (String[] target : targets) {
            click(share, target[0]);
            // A one-element array lets the lambda store the intent it polled, since a lambda can
            // only capture effectively final locals.
            Intent[] sent = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the poll keeps it in
            // sent[0] for the checks below.
            waitFor("sent to WeChat", () -> (sent[0] = shadowOf(game).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_SEND, sent[0].getAction());
            assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools." + target[1]),
                    sent[0].getComponent());
            Uri saved = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is saved to a file before sharing; its path comes through EXTRA_STREAM and
            // the file must not be empty.
            assertTrue(new File(saved.getPath()).length() > 0);
        }

        // Refresh reports onReload to the game and then closes the dialog.
        click(share, "shareRefresh");
        assertNotNull(game.last("onReload"));
        waitFor("share closed", () -> !share.isShowing());
    }
}
